package com.brilavex.teleport.sdk.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;
import java.util.concurrent.Semaphore;

/**
 * Static loader that fetches images, strings and byte arrays by URL on background tasks. It caches
 * results in a caller-supplied LruCache and tries fallback URLs in order. initialize must run
 * before the first queued job does, because the worker posts through the handler.
 */
public class DataLoader
{

  private static final String TAG = "DataLoader";
  private static final int BUFFER_SIZE = 8192;

  static private Object cacheLock = new Object();
  static private LruCache<String, Object> cache = null;
  /**
   * Records the URL each ImageView should currently show. Weak keys let views be collected. The
   * synchronized wrapper is needed because the worker thread and the main thread both read the
   * map. A load whose URL no longer matches the view's entry is not painted, so a reused view does
   * not show another URL's image.
   */
  static private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

  static private final int MAX_LOADERS = 5; //how many loaders can be active at once
  static private final int MAX_RETRIES = 3;

  static private final int CACHE_LIMIT = 1 * 1024 * 1024; //the number of bytes in the cache
  static private final int TIMEOUT = 3 * 1000; //3 seconds - timeout for http connections

  /**
   * Caps in-flight loads at MAX_LOADERS (5). A permit is taken on the worker thread and returned
   * in onPostExecute, or returned at once when a job is dropped after the wait.
   */
  static private final Semaphore sLoaderSemaphore = new Semaphore( MAX_LOADERS, true );

  static private Handler handler = null;

  public static interface DataLoadedCallback
  {
    public void dataLoaded( String url, Object data );

    public void dataFailed( String url );
  }

  ////////////////////////////////////////////////////////////////////////////
  //Code
  ////////////////////////////////////////////////////////////////////////////

  public static void initialize( Context context )
  {
    // The main looper is used because the AsyncTasks are created and started from runnables posted
    // here, and their completion updates views.
    handler = new Handler( context.getMainLooper() );
  }

  /**
   * We use an LruCache to limit the amount of memory
   * used by the cached items.
   */
  static public synchronized LruCache<String, Object> getCache()
  {
    if( cache == null )
    {
      // BitmapAwareSizeCache measures Bitmaps and byte arrays in bytes, so this limit is applied
      // as a byte budget.
      cache = new BitmapAwareSizeCache( CACHE_LIMIT );
    }
    return cache;
  }

  /**
   * The application can choose to have a private cache so calling this
   * does not populate the class level cache.
   *
   * Gimme ImageView and its url, we load the data. If
   * we find the object in the cache we set the data of that object on the
   * ImageView.
   */
  static public void loadImage( final ImageView iv, final String url, LruCache<String, Object> cache, final int defaultDrawable )
  {
    // A single URL becomes a fallback list of one, so a failed load has no further URL to try.
    final ArrayList<String> urls = new ArrayList<String>();
    urls.add( url );
    loadImage( iv, urls, cache, defaultDrawable );
  }

  /**
   * The application can choose to have a private cache so calling this
   * does not populate the class level cache.
   */
  static public void loadData( String url, LruCache<String, Object> cache, DataLoadedCallback callback )
  {
    final ArrayList<String> urls = new ArrayList<String>();
    urls.add( url );
    loadData( urls, cache, callback );
  }

  /**
   * The application can choose to have a private cache so calling this
   * does not populate the class level cache.
   *
   * Supply a list of urls to try in order; the next one is tried when
   * the previous one fails.
   */
  static public synchronized void loadImage( final ImageView iv, final List<String> urls, LruCache<String, Object> cache, final int defaultDrawable )
  {
    // Only the first URL is looked up in the cache. The rest are tried one by one after it fails.
    // A null or empty list maps the view to null and still queues a job, and that job's fetch of a
    // null URL returns null.
    String url = null;
    int len = 0;
    if ( urls != null )
    {
      len = urls.size();
    }

    if ( len > 0 )
    {
      url = urls.get( 0 );
    }

    // Registered before the cache lookup so that a load still pending for an older URL on this
    // view sees a mismatch and does not paint it.
    imageViews.put( iv, url );

    //choose whether to use internal or external cache
    Bitmap bitmap = null;
    if ( cache != null )
    {
      if( url != null )
      {
        try
        {
          bitmap = (Bitmap) cache.get( url );
        }
        catch ( ClassCastException cce )
        {
          Log.w( TAG, "Expected " + url + " to be a Bitmap, but it wasn't.", cce );
        }
      }
    }

    if( bitmap != null )
    {
      iv.setImageBitmap( bitmap );
      iv.setVisibility( View.VISIBLE );
      iv.invalidate();
    }
    else
    {
      // defaultDrawable > 0 is a resource id shown while loading. -1 hides the view and frees its
      // space. Any other value keeps the space but leaves the view invisible.
      if ( defaultDrawable > 0 )
      {
        iv.setImageResource( defaultDrawable );
        iv.setVisibility( View.VISIBLE );
      }
      else if( defaultDrawable == -1 )
      {
          iv.setVisibility( View.GONE );
      }
      else
      {
        iv.setVisibility( View.INVISIBLE );
      }

      ImageLoaderJobQueue.getInstance().addJob( ImageLoaderJobQueue.ImageLoaderJobQueueJob.JobType.IMAGE, iv, urls, cache, defaultDrawable, null );
    }
  }

  /**
   * On a cache hit the callback runs at once on the calling thread, while the class lock is held.
   * On a miss it runs later on the main thread. callback must not be null on a hit.
   */
  static public synchronized void loadString( final List<String> urls, LruCache<String, Object> cache, final DataLoadedCallback callback )
  {
    String url = null;
    int len = 0;
    if ( urls != null )
    {
      len = urls.size();
    }

    if ( len > 0 )
    {
      url = urls.get( 0 );
    }

    //choose whether to use internal or external cache
    final Object object = getFromCache( cache, url, String.class );
    if ( object != null )
    {
      callback.dataLoaded( url, object );
    }
    else
    {
      ImageLoaderJobQueue.getInstance().addJob( ImageLoaderJobQueue.ImageLoaderJobQueueJob.JobType.STRING, null, urls, cache, 0, callback );
    }
  }

  static public synchronized void loadData( final List<String> urls, LruCache<String, Object> cache, final DataLoadedCallback callback )
  {
    String url = null;
    int len = 0;
    if ( urls != null )
    {
      len = urls.size();
    }
    if ( len > 0 )
    {
      url = urls.get( 0 );
    }

    //choose whether to use internal or external cache
    final Object object = getFromCache( cache, url, byte[].class );
    if ( object != null )
    {
      callback.dataLoaded( url, object );
    }
    else
    {
      ImageLoaderJobQueue.getInstance().addJob( ImageLoaderJobQueue.ImageLoaderJobQueueJob.JobType.BYTES, null, urls, cache, 0, callback );
    }
  }

  /**
   * @param cache
   * @param url
   * @return the object if found, null otherwise
   */
  static protected <T> T getFromCache( final LruCache<String, Object> cache, final String url, final Class<T> type )
  {
    // Returns null for a miss, a null cache or url, or an entry of another type. A type mismatch
    // is logged and the caller then refetches.
    T result = null;
    if ( cache != null )
    {
      if ( url != null )
      {
        try
        {
          result = type.cast( cache.get( url ) );
        }
        catch ( ClassCastException cce )
        {
          Log.w( "Expected " + url + " to be a " + type.getName() + ", but it wasn't.", cce );
        }
      }
    }
    return result;
  }

  /**
   * @param cache
   * @param url
   * @param obj
   */
  static protected void putInCache( final LruCache<String, Object> cache, final String url, final Object obj )
  {
    // The first value stored for a url wins: an existing entry is kept and obj is dropped.
    // cacheLock makes the check and the put one step among putInCache callers. A null cache, url
    // or obj is a no-op.
    if ( cache != null )
    {
      synchronized (cacheLock)
      {
        //check first cos someone else might have already retrieved
        if( obj != null )
        {
          if ( url != null)
          {
            if ( cache.get( url ) == null )
            {
              cache.put( url, obj );
            }
          }
        }
      }
    }
  }

  /**
   * This checks the cache for a Bitmap at the passed url. It will load it
   * and cache it if it's not already in the cache.
   *
   * @param cache
   * @param url
   * @return Bitmap
   */
  static public Bitmap loadImage( final LruCache<String, Object> cache, final String url )
  {
    //check the cache - the entry may have been evicted
    Bitmap bm = getFromCache( cache, url, Bitmap.class );

    // Blocks on the network, with retries happening in the caller's loop, so call it only off the
    // main thread. It returns null when nothing could be fetched or decoded.
    if ( bm == null )
    {
      bm = retrieveImage( url );
      putInCache( cache, url, bm );
    }

    return bm;
  }

  /**
   * This checks the cache for a byte[] at the passed url. It will load the bytes and
   * cache them if they're not already in the cache.
   *
   * @param cache
   * @param url
   * @return byte[]
   */
  static public byte[] loadBytes( final LruCache<String, Object> cache, final String url )
  {
    //check the cache - the entry may have been evicted
    byte[] ba = getFromCache( cache, url, byte[].class );

    if(ba == null )
    {
      ba = retrieveBytes( url );
      putInCache( cache, url, ba );
    }
    return ba;
  }

  /**
   * This checks the cache for a String at the passed url. It will load
   * it and then cache it if it's not already in the cache.
   *
   * @param cache
   * @param url
   * @return String
   */
  static public String loadString( final LruCache<String, Object> cache, final String url )
  {
    //check the cache - the entry may have been evicted
    String str = getFromCache( cache, url, String.class );

    if ( str == null )
    {
      str = retrieveString( url );
      putInCache( cache, url, str );
    }
    return str;
  }

  /**
   * Calls retrieveBytes and converts the returned bytes to a Bitmap
   */

  private static Bitmap retrieveImage( String url )
  {
    byte[] bytes = retrieveBytes( url );
    Bitmap scaledBitmap = null;
    if ( bytes != null && bytes.length > 0 )
    {
      // BitmapFactory returns null for data it cannot decode, and the job counts that as a failed
      // attempt.
      scaledBitmap = BitmapFactory.decodeByteArray( bytes, 0, bytes.length );
    }

    return scaledBitmap;
  }

  private static String retrieveString(String url)
  {
    byte[] bytes = retrieveBytes( url );
    String str = null;

    // An empty body yields null rather than an empty string, so it counts as a failure and is
    // retried.
    if ( bytes != null && bytes.length > 0 )
    {
      try
      {
        str = new String( bytes, "UTF-8" );
      }
      catch (UnsupportedEncodingException e)
      {
        throw new AssertionError();  //UTF-8 is always supported
      }
    }

    return str;
  }

  /**
   * Only strings containing "http" are fetched, which covers https too. A local asset registered
   * for exactly the same string is used before the network. Returns null on any failure.
   */
  private static byte[] retrieveBytes( String uriString )
  {
    byte[] bytes = null;

    if( (uriString != null) &&
        (uriString.toString().trim().length() != 0) &&
        (uriString.contains( "http" ))
    )
    {
      //check local assets
      InputStream bis = LocalAssetRepository.getInstance().getLocalAsset( uriString );

      if ( bis == null )
      {
        HttpURLConnection urlConnection = null;
        try
        {
          URL url = new URL( uriString );

          String protocol = url.getProtocol();

          urlConnection = (HttpURLConnection) url.openConnection();
          //set connection timeout
          urlConnection.setConnectTimeout( TIMEOUT );
          urlConnection.setReadTimeout( TIMEOUT );

          urlConnection.connect();

          // Each 3xx response recurses with the Location header, and a missing header passes null,
          // which ends in null. For 4xx and 5xx responses getInputStream throws IOException, which
          // lands in the catch below.
          int responseCode = urlConnection.getResponseCode();
          //redirects are followed manually
          if ( responseCode >= HttpURLConnection.HTTP_MULT_CHOICE &&
              responseCode < HttpURLConnection.HTTP_BAD_REQUEST )
          {
            //try redirect
            String newLocation = urlConnection.getHeaderField( "Location" );
            urlConnection.disconnect();
            if ( newLocation != null )
            {
              newLocation = new URL( url, newLocation ).toString();
            }
            Log.d( TAG, "Redirecting to " + newLocation );
            return retrieveBytes( newLocation );
          }
          else
          {
            bis = new BufferedInputStream( urlConnection.getInputStream(), BUFFER_SIZE );
          }
        }
        catch ( java.io.IOException e )
        {
          if ( urlConnection != null )
          {
            urlConnection.disconnect();
          }
          Log.e( TAG, "An error occured while retreiving the data at: " + uriString );
          e.printStackTrace();
          try
          {
            //we back off a bit - some situations where networks are poor cause
            //recovery to fail.
            Thread.sleep( 1000 );
          }
          catch ( InterruptedException ie )
          {
            //nothing
          }
        }
      }

      if( bis != null )
      {
        bytes = readBytes( bis );
      }
    }
    return bytes;
  }

  /**
   * Reads to the end of the stream and always closes bis, even after an error. Returns null on a
   * read error and an empty array for an empty stream. On a ZipInputStream the end of the stream
   * is the end of the current entry, so only that entry's bytes are read.
   */
  public static byte[] readBytes( InputStream bis )
  {
    ByteArrayOutputStream byteOut = null;
    byte[] out = null;

    try
    {
      byteOut = new ByteArrayOutputStream();
      int ch;

      while ((ch = bis.read()) != -1)
      {
        byteOut.write( ch );
      }

      byteOut.flush();

      out = byteOut.toByteArray();
    }
    catch (IOException ioe )
    {
      Log.e( TAG, "error reading", ioe );
    }
    finally
    {
      try
      {
        if ( bis != null )
        {
          bis.close();
        }

        if( byteOut != null )
        {
          byteOut.close();
        }
      }
      catch (IOException e)
      {
        Log.e( TAG, "An error occured while closing the stream:", e );
      }
    }
    return out;
  }

  /**
   * This queue uses a single worker thread to pop jobs as they come in and start
   * a loader for each. We limit the amount of active loaders with our semaphore.
   */
  private static class ImageLoaderJobQueue
  {

    /**
     * Jobs sit on a Stack, so the most recently queued job is popped first. The worker thread
     * exits once the stack is empty, and addJob then starts a new one.
     */
    static private ImageLoaderJobQueue sImageLoaderJobQueue = null;
    private Thread mThread = null;
    private Stack<ImageLoaderJobQueueJob> mJobs = null;

    public static synchronized ImageLoaderJobQueue getInstance()
    {
      if ( sImageLoaderJobQueue == null )
      {
        sImageLoaderJobQueue = new ImageLoaderJobQueue();
      }

      return sImageLoaderJobQueue;
    }

    private static class ImageLoaderJobQueueJob
    {
      public static enum JobType
      {
        IMAGE,
        STRING,
        BYTES
      };

      private WeakReference<ImageView> mImageView = null;
      private List<String> mUrls = null;
      private LruCache<String, Object> mCache = null;
      private int mDefaultDrawable = 0;
      private DataLoadedCallback mCallback = null;
      private JobType mJobType;
      private String mURL;

      public ImageLoaderJobQueueJob( final JobType jobType, final ImageView imageView, final List<String> urls, final LruCache<String, Object> cache, int defaultDrawable, DataLoadedCallback callback )
      {
        mJobType = jobType;
        mImageView = new WeakReference<ImageView>( imageView );
        mUrls = urls;
        mCache = cache;
        mDefaultDrawable = defaultDrawable;
        mCallback = callback;
      }

      public ImageView getImageView()
      {
        return mImageView == null ? null : mImageView.get();
      }

      public List<String> getUrls()
      {
        return mUrls;
      }

      public LruCache<String, Object> getCache()
      {
        return mCache;
      }

      public int getDefaultDrawable()
      {
        return mDefaultDrawable;
      }

      public DataLoadedCallback getCallback()
      {
        return mCallback;
      }

      public final JobType getJobType()
      {
        return mJobType;
      }

      public void setActiveURL( final String url )
      {
        mURL = url;
      }

      public String getActiveURL()
      {
        return mURL;
      }
    }

    public synchronized void addJob( final ImageLoaderJobQueueJob.JobType jobType, final ImageView imageView, final List<String> urls, final LruCache<String, Object> cache, int defaultDrawable, final DataLoadedCallback callback )
    {
      if ( mJobs == null )
      {
        mJobs = new Stack<ImageLoaderJobQueueJob>();
      }

      mJobs.add( new ImageLoaderJobQueueJob( jobType, imageView, urls, cache, defaultDrawable, callback ) );

      // A new worker starts only after the previous one has found the stack empty.
      if ( mThread == null || !mThread.isAlive() )
      {
        ImageLoaderJobQueueWorkerThread thread = new ImageLoaderJobQueueWorkerThread();
        mThread = new Thread( thread, "ImageLoaderJobQueueWorkerThread" );
        mThread.start();
      }
    }

    private synchronized ImageLoaderJobQueueJob nextJob()
    {
      if ( mJobs == null || mJobs.isEmpty() )
      {
        mThread = null;
        return null;
      }
      return mJobs.pop();
    }

    public class ImageLoaderJobQueueWorkerThread implements Runnable
    {
      public void run()
      {
        ImageLoaderJobQueueJob next;
        while ( (next = nextJob()) != null )
        {
          final ImageLoaderJobQueueJob job = next;

          if ( job != null )
          {
            final List<String> urls = job.getUrls();

            int len = 0;
            if ( urls != null )
            {
              len = urls.size();
            }

            String url = null;
            if ( len > 0 )
            {
              url = urls.get( 0 );
            }
            final String loadUrl = url;

            final boolean hasNext = (len > 1);

            final ImageView iv = job.getImageView();
            final String ivUrl = imageViews.get( iv );
            final WeakReference<ImageView> ivWeakReference = new WeakReference<ImageView>( iv );
            //skip image jobs whose ImageView is gone or now shows another url
            if ( (job.getJobType() != ImageLoaderJobQueueJob.JobType.IMAGE) || (iv != null && ( ivUrl == null || ivUrl.equals( url ))))
            {

              final LruCache<String, Object> cache = job.getCache();
              final int defaultDrawable = job.getDefaultDrawable();

              try
              {
                // Blocks this worker until fewer than 5 loads are in flight. Jobs queued meanwhile
                // pile up, and the newest of them is popped next.
                sLoaderSemaphore.acquire();

                // Checked again because the view may have been rebound to another URL during the
                // wait.
                final String ivUrl2 = imageViews.get( iv );
                if ( (job.getJobType() != ImageLoaderJobQueueJob.JobType.IMAGE) || ivUrl2 == null || ivUrl2.equals( url ) )
                {
                  final int count = len;
                  final Runnable asyncTaskCreator = new Runnable()
                  {
                    public void run()
                    {
                      AsyncTask<String, Integer, Object> task = new AsyncTask<String, Integer, Object>()
                      {
                        protected Object doInBackground(String... params)
                        {
                          Object retVal = null;
                          // Up to 3 attempts per URL with 1.5 s between them. That adds at most 2
                          // pauses, 3 s in total, on top of each attempt's own 3 s connect and
                          // read timeouts and its 1 s pause after an IOException.
                          int retryCounter = MAX_RETRIES;
                          job.setActiveURL( params[0] );
                          while ( retVal == null && retryCounter > 0 )
                          {
                            switch ( job.getJobType() )
                            {
                              case IMAGE:
                                // Each attempt checks the cache first, so a result cached
                                // meanwhile by another job ends the retries.
                                retVal = loadImage( cache, params[0] );
                                break;
                              case BYTES:
                                retVal = loadBytes( cache, params[0] );
                                break;
                              case STRING:
                                retVal = loadString( cache, params[0] );
                                break;
                            }
                            retryCounter--;

                            //nothing was found so we back off a bit
                            //in case the network is congested, server is slow etc then we at least
                            //give the poor server a chance to recover
                            if( retVal == null && retryCounter > 0 )
                            {
                              try
                              {
                                //we back off a bit - some situations where networks are poor cause
                                //recovery to fail.
                                Thread.sleep( 1500 );
                              }
                              catch(InterruptedException ie)
                              {
                                //nothing
                              }
                            }
                          }
                          return retVal;
                        }

                        protected void onPostExecute(Object result)
                        {
                          // Released before the early return so that every task returns its permit
                          // exactly once.
                          sLoaderSemaphore.release();
                          final DataLoadedCallback callback = job.getCallback();
                          final ImageView iv2 = ivWeakReference.get();

                          //the ImageView was collected, nothing to update
                          if ( ImageLoaderJobQueueJob.JobType.IMAGE == job.getJobType() && iv2 == null )
                          {
                            return;
                          }

                          if ( result != null )
                          {
                            // Usually a no-op: the load methods have already cached the result,
                            // and putInCache keeps an existing entry.
                            putInCache( cache, loadUrl, result );

                            switch ( job.getJobType() )
                            {
                              case IMAGE:
                                //check to be sure it's for the correct ImageView
                                String ivUrl = imageViews.get( iv2 );
                                if ( ivUrl != null && ivUrl.equals( loadUrl ) )
                                {
                                  iv2.setImageBitmap( (Bitmap) result );
                                  iv2.setVisibility( View.VISIBLE );
                                  iv2.invalidate();
                                }
                                break;
                              case BYTES:
                              case STRING:
                                if ( callback != null )
                                {
                                  callback.dataLoaded( job.getActiveURL(), result );
                                }
                            }
                          }
                          else
                          {
                            // The remaining URLs go back through the public loader, which checks
                            // the cache for the next URL and queues a new job. For IMAGE jobs iv2
                            // is non-null here because of the early return above.
                            if ( hasNext ) //try the remaining urls
                            {
                              switch ( job.getJobType() )
                              {
                                case IMAGE:
                                  loadImage( iv2, urls.subList( 1, count), cache, defaultDrawable );
                                  break;
                                case STRING:
                                  loadString( urls.subList( 1, count), cache, callback );
                                  break;
                                case BYTES:
                                  loadData( urls.subList( 1, count), cache, callback );
                                  break;
                              }
                            }
                            else
                            {
                              // Reported only after the last URL has failed. IMAGE jobs carry no
                              // callback.
                              if ( callback != null )
                              {
                                callback.dataFailed( job.getActiveURL() );
                              }
                            }
                          }
                        }
                      };

                      task.execute( loadUrl );
                    }
                  };
                  // The AsyncTask is built and started on the main thread through the handler.
                  // handler stays null until initialize runs.
                  handler.post( asyncTaskCreator );
                }
                else
                {
                  // No task was created, so the permit is returned here.
                  sLoaderSemaphore.release();
                }
              }
              catch ( InterruptedException e )
              {
                //if thread is interrupted then we are dead. release the
                //semaphore.
                sLoaderSemaphore.release();

              }
            }
          }
        }
      }
    }
  }

  /**
   * Sizes entries in bytes, so maxSize is a byte budget. A 100×100 ARGB_8888 Bitmap has 400 row
   * bytes, giving 400 × 100 = 40,000, so a 1,048,576 limit holds 26 of them. A byte[] counts its
   * length, and other values such as Strings keep the default size of 1.
   */
  public static class BitmapAwareSizeCache extends LruCache<String, Object>
  {
    public BitmapAwareSizeCache( int maxSize )
    {
      super( maxSize );
    }

    @Override
    protected int sizeOf( String key, Object object )
    {
      int result = super.sizeOf( key, object );
      if( object instanceof Bitmap )
      {
        result = ( (Bitmap) object).getRowBytes() * ( (Bitmap) object).getHeight();
      }
      else if( object instanceof byte[] )
      {
        result = ( (byte[]) object).length;
      }
      return result;
    }
  }
}
