package com.brilavex.teleport.sdk.utility;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a singleton and maps remote urls to files packaged in zip archives
 * found in the assets folder.
 */
public class LocalAssetRepository
{
  private static final String TAG = "LocalAssetRepository";

  protected static final String ZIP_EXT_SUFFIX = ".zip";
  protected static final String ROOT_ASSET_DIR = "";

  private static final String TOC_FILENAME = "files.json";

  private static LocalAssetRepository instance = null;

  private Object assetLock = new Object();
  /**
   * Keyed by the exact remote URL string. Hashtable synchronizes each call, and add also takes
   * assetLock.
   */
  protected Hashtable<String, LocalAsset> assets = null; //maps url to LocalAsset objects

  private AssetManager assetManager = null;

  ////////////////////////////////////////////////////////////////////////////
  //Constructors
  ////////////////////////////////////////////////////////////////////////////

  protected LocalAssetRepository()
  {
    assets = new Hashtable<String, LocalAsset>();
  }

  ////////////////////////////////////////////////////////////////////////////
  //Code
  ////////////////////////////////////////////////////////////////////////////

  /**
   * @return the static instance
   */
  static public synchronized LocalAssetRepository getInstance()
  {
    if ( instance == null )
    {
      instance = new LocalAssetRepository();
    }

    return instance;
  }

  /**
   * This will iterate the assets folder, read any zip files, and attempt to locate a 'files.json'
   * table of contents.  All of these are added to our repository table.
   *
   * We scan using a worker thread so that we can read through all of the entries without holding up
   * the UI.
   *
   * @param c - The Context object.
   */
  public void scan( Context c )
  {
    // Scanning runs on a new thread and scan returns at once. Lookups made before the scan
    // finishes miss and fall back to the network. Calling scan again rescans, and urls added again
    // replace their earlier entries.
    setAssetManager( c );

    //start off a thread to go through our assets, unzip, look for toc
    Thread t = new Thread()
    {
      public void run()
      {
        ArrayList<String> zipFns = getZipAssets( ROOT_ASSET_DIR );
        for ( String zipFn : zipFns )
        {
          // openZip may return null. getToc and closeZip both accept null.
          ZipInputStream zip = openZip( zipFn );
          ZipEntry toc = getToc( zip );
          if ( toc != null )
          {
            // getToc leaves the stream positioned at files.json, so parseToc reads only that
            // entry. A zip without files.json is just closed.
            parseToc( zip, zipFn );

            try
            {
              zip.closeEntry();
            }
            catch ( IOException e )
            {
              Log.w( TAG, e.getMessage() );
            }
          }

          closeZip( zip );
        }
      }
    };

    t.start();
  }

  /**
   * @return all the files in the assets directory that have a zip extension.
   */
  protected ArrayList<String> getZipAssets( String dir )
  {
    // Any name containing ".zip" counts, not only names ending with it. If listing fails, this
    // folder contributes nothing.
    ArrayList<String> zips = new ArrayList<String>();

    String[] files = null;

    try
    {
      files = assetManager.list( dir );
    }
    catch ( IOException e )
    {
      Log.e( TAG, "could not get files in " + dir + ". " + e.getMessage() );
    }

    if ( files != null )
    {
      File f = null;
      for ( int i = 0; i < files.length; i++ )
      {
        f = new File( dir, files[i] );
        // A dot anywhere in the full path, including in a parent folder's name, makes isDirectory
        // report a file, so such folders are not searched.
        if ( isDirectory( f ) )
        {
          zips.addAll( getZipAssets( f.getPath() ) );
        }
        else if ( files[i].contains( ZIP_EXT_SUFFIX ) )
        {
          zips.add( f.getPath() );
        }
      }
    }

    return zips;
  }

  /**
   * Hack to get around the fact that ASSETS doesn't report whether anything is a directory
   */
  private boolean isDirectory( File f )
  {
    //if it's got a dot, it's probably a file
    return (!f.getAbsolutePath().contains( "." ));
  }

  protected ZipInputStream openZip( String fn )
  {
    InputStream is = null;
    try
    {
      is = assetManager.open( fn );
    }
    catch ( IOException e )
    {
      Log.e( TAG, e.getMessage() );
    }

    return (is != null ? new ZipInputStream( new BufferedInputStream( is ) ) : null);
  }

  protected boolean closeZip( ZipInputStream zip )
  {
    if ( zip != null )
    {
      try
      {
        zip.close();
        return true;
      }
      catch ( IOException e )
      {
        Log.w( TAG, e.getMessage() );
      }
    }

    return false;
  }

  protected ZipEntry getToc( ZipInputStream zip )
  {
    return getZipEntry( zip, TOC_FILENAME );
  }

  protected ZipEntry getZipEntry( ZipInputStream zip, String fn )
  {
    // ZipInputStream only moves forward. Entries before the match are skipped and cannot be
    // revisited, and the first entry whose name equals fn exactly wins. On a match the stream is
    // positioned at that entry's data. With no match it is left at the end and null is returned.
    if ( zip != null )
    {
      //move to next entry - we are all set to go.
      try
      {
        for ( ZipEntry entry = null; (entry = zip.getNextEntry()) != null; )
        {
          if ( entry.getName().equals( fn ) )
          {
            return entry;
          }
          else
          {
            //move to next entry
            zip.closeEntry();
          }
        }
      }
      catch ( IOException e )
      {
        Log.w( TAG, e.getMessage() );
      }
    }

    return null;
  }

  protected void setAssetManager( Context c )
  {
    assetManager = c.getAssets();
  }

  private static final String JSONMAP_FILES = "files";
  private static final String JSONMAP_URL = "url";
  private static final String JSONMAP_FN = "filename";
  private static final String JSONMAP_TYPE = "type";

  /**
   * Reads a json string from the input stream and adds to the asset map.
   *
   * @param zip
   */
  private void parseToc( ZipInputStream zip, String zipFn )
  {
    // files.json must hold an object with a "files" array whose items carry "url", "filename" and
    // "type".
    JSONObject o = Utility.readJsonFromStream( zip );
    JSONArray a;
    try
    {
      a = o.getJSONArray( JSONMAP_FILES );
    }
    catch ( JSONException e )
    {
      Log.e( TAG, e.getMessage() );
      return;

    }

    String url, fn;
    AssetType type;
    for ( int i = 0; i < a.length(); i++ )
    {
      try
      {
        JSONObject file = a.getJSONObject( i );
        url = file.getString( JSONMAP_URL );
        fn = file.getString( JSONMAP_FN );
        // type must match an AssetType constant exactly, for example "image". An item missing a
        // field is logged and skipped.
        type = AssetType.valueOf( file.getString( JSONMAP_TYPE ) );
        add( url, zipFn, fn, type );
      }
      catch ( JSONException e )
      {
        Log.e( TAG, e.getMessage() );
      }
      catch ( IllegalArgumentException e )
      {
        Log.e( TAG, e.getMessage() );
      }
    }
  }

  /**
   * @param url - the remote path
   * @return If we have a local zip stored for the url, then return the zip stream, otherwise null.
   */
  protected ZipInputStream getLocalAsset( String url )
  {
    // The caller owns the returned stream and must close it. Reads end at the end of the mapped
    // entry. Each call reopens the zip and scans it from the start.
    LocalAsset la = assets.get( url );

    if ( la != null )
    {
      ZipInputStream zip = openZip( la.getZipFilename() );

      ZipEntry entry = getZipEntry( zip, la.getFilename() );
      if ( entry != null )
      {
        return zip;
      }
      else
      {
        //the listed file is not in the zip
        closeZip( zip );
      }
    }

    return null;
  }

  /**
   * @param url - the remote path
   * @return If we have a local zip stored for the url, then the bytes of the file, otherwise null.
   */
  public byte[] loadLocalAsset( String url )
  {
    byte[] out = null;
    // readBytes already closes the stream, and closeZip below closes it again.
    ZipInputStream zip = getLocalAsset( url );

    if ( zip != null )
    {
      out = DataLoader.readBytes( zip );
      closeZip( zip );
    }

    return out;
  }

  /**
   * Maps the url to the file inside the zip.
   * @param url
   * @param zipFn
   * @param fn
   */
  private void add( String url, String zipFn, String fn, AssetType type )
  {
    synchronized ( assetLock )
    {
      //a later entry for the same url replaces the previous one.

      assets.put( url, new LocalAsset( zipFn, fn, type ) );
    }
  }

  public static class LocalAsset
  {
    protected String zipFilename;
    protected String filename;
    protected AssetType type;

    public LocalAsset( String zipFn, String fn, AssetType type )
    {
      filename = fn;
      zipFilename = zipFn;
      this.type = type;
    }

    public String getFilename()
    {
      return filename;
    }

    public String getZipFilename()
    {
      return zipFilename;
    }

    public AssetType getType()
    {
      return type;
    }

    @Override
    public boolean equals( Object obj )
    {
      boolean result = false;
      if ( obj instanceof LocalAsset )
      {
        LocalAsset other = (LocalAsset) obj;
        if ( filename.equals( other.filename ) && zipFilename.equals( other.zipFilename ) && type == other.type )
        {
          result = true;
        }
      }

      return result;
    }

    @Override
    public int hashCode()
    {
      return (filename.hashCode() * 31 + zipFilename.hashCode()) * 31 + (type != null ? type.hashCode() : 0);
    }
  }

  /**
   * The constant names are lowercase because the "type" values in files.json are matched to them
   * verbatim.
   */
  public static enum AssetType
  {
    css,
    script,
    text,
    image,
    html,
    video
  }
}
