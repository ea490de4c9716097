package com.velnenor.trackidcommon.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Load thumbnails into views. Will schedule the image loading via a background thread and release
 * image requests on {@link #onPause()} to avoid the views will get side effects for callbacks
 * after a activity/fragment has been removed.
 */
public class ThumbnailLoader {

   /**
    * Posts go to the main looper, so each image request is issued on the UI thread even though
    * commands are first queued on the background thread.
    */
   private final Handler mUiHandler = new Handler(Looper.getMainLooper());

   /**
    * Null before onResume and after onPause. While it is null, loadImage does nothing and any
    * command run already posted skips its request.
    */
   private LoadThumbnailCommandHandler mCommandHandler;

   /**
    * Holds at most one command per view. A value can be null after a load with an empty URL.
    */
   private final Map<ImageView, LoadThumbnailCommand> mCommandMap =
         new HashMap<ImageView, LoadThumbnailCommand>();

   /**
    * The handler that will control the image loading in a background thread.
    */
   private static class LoadThumbnailCommandHandler implements Handler.Callback {

      private static final int EXECUTE_COMMAND = 1;

      private static final int RELEASE_HANDLER = 2;

      private final Handler mHandler;

      public LoadThumbnailCommandHandler() {
         HandlerThread t = new HandlerThread(LoadThumbnailCommandHandler.class.getSimpleName());
         t.start();
         mHandler = new Handler(t.getLooper(), this);
      }

      @Override
      public boolean handleMessage(Message msg) {
         boolean isHandled = false;
         switch (msg.what) {
            case EXECUTE_COMMAND:
               if (msg.obj instanceof LoadThumbnailCommand) {
                  onExecuteCommand((LoadThumbnailCommand) msg.obj);
                  isHandled = true;
               }
               break;
            case RELEASE_HANDLER:
               onReleaseHandler();
               isHandled = true;
               break;
            default:
               break;
         }
         return isHandled;
      }

      /**
       * Start the execution of a {@link LoadThumbnailCommand}
       *
       * @param command command to start
       */
      public void startCommand(LoadThumbnailCommand command) {
         // The command is the message object, which lets cancelCommand remove this exact pending
         // message later.
         mHandler.obtainMessage(EXECUTE_COMMAND, command).sendToTarget();
      }

      /**
       * Cancel the execution of a command.
       *
       * @param command the command to cancel
       */
      public void cancelCommand(LoadThumbnailCommand command) {
         // Removes only queued messages whose object is this command. cancel() then covers a
         // command already posted to the UI thread or already holding a request.
         mHandler.removeMessages(EXECUTE_COMMAND, command);
         if (command != null) {
            command.cancel();
         }
      }

      /**
       * Release the handler. Will be performed in a coming iteration of the message queue.
       */
      public void releaseHandler() {
         // Pending executions are dropped first, so the quit message is the next one handled on
         // this thread.
         mHandler.removeMessages(EXECUTE_COMMAND);
         mHandler.sendEmptyMessage(RELEASE_HANDLER);
      }

      private void onExecuteCommand(LoadThumbnailCommand command) {
         command.execute();
      }

      private void onReleaseHandler() {
         // Ends the HandlerThread. This handler is not used again; onResume creates a new one.
         mHandler.getLooper().quit();
      }
   }

   /**
    * Runnable which will load a image into a view.
    */
   private class LoadThumbnailCommand implements Runnable {

      private final ImageView mImageView;

      private final String mUrl;

      private final int mDefaultImageResId;

      private ImageLoader.ImageContainer mImageRequest;

      private boolean mCanceled;

      public LoadThumbnailCommand(ImageView view, String url, int defaultImageResId) {
         mImageView = view;
         mUrl = url;
         mDefaultImageResId = defaultImageResId;
      }

      @Override
      public void run() {
         if (!isCanceled()) {
            ImageLoader loader = VolleyHelper.getMemCacheImageLoader();
            if (loader != null) {
               mImageRequest = loader.get(mUrl,
                     ImageUtil.getDefaultsImageListenerWithTag(mImageView, mDefaultImageResId));
            }
         }
      }

      /**
       * Post the load to the UI thread.
       */
      public void execute() {
         // Called on the background thread from handleMessage. It only forwards run() to the UI
         // thread.
         mUiHandler.post(this);
      }

      /**
       * Cancel the image request and stop the execution.
       */
      public void cancel() {
         // mImageRequest is set only once run() has started a load. Cancelling earlier just sets
         // the flag, which run() checks.
         if (mImageRequest != null) {
            mImageRequest.cancelRequest();
         }
         mCanceled = true;
      }

      private boolean isCanceled() {
         // A cleared command handler also counts as cancelled, so runs posted before onPause start
         // no request.
         return mCanceled || mCommandHandler == null;
      }
   }

   /**
    * Should be called on lifecycle resume.
    */
   public void onResume() {
      if (mCommandHandler == null) {
         mCommandHandler = new LoadThumbnailCommandHandler();
      }
   }

   /**
    * Should be called on lifecycle pause. Will stop the current thread.
    */
   public void onPause() {
      // Needs a prior onResume, since mCommandHandler is dereferenced. Commands are cancelled
      // before the handler is released because cancelCommands uses it.
      cancelCommands();
      mCommandHandler.releaseHandler();
      mCommandHandler = null;
   }

   /**
    * Load a image in a thread.
    *
    * @param view View to update
    * @param url image URL
    * @param defaultImageResId a image resource id to use as place holder or as image for a
    *            in-correct/empty image URL
    */
   public void loadImage(ImageView view, String url, int defaultImageResId) {
      if (mCommandHandler != null) {
         // Cancels any earlier load for this view even when url is empty, so a stale image cannot
         // arrive later. An empty url starts no load.
         setCommand(view, null);

         if (!TextUtils.isEmpty(url)) {
            LoadThumbnailCommand command = new LoadThumbnailCommand(view, url, defaultImageResId);
            mCommandHandler.startCommand(command);
            setCommand(view, command);
         }
      }
   }

   private void setCommand(ImageView view, LoadThumbnailCommand command) {
      LoadThumbnailCommand oldCommand = mCommandMap.get(view);
      if (oldCommand != null) {
         mCommandHandler.cancelCommand(oldCommand);
      }
      mCommandMap.put(view, command);
   }

   private void cancelCommands() {
      // Null entries come from loads with an empty url.
      for (LoadThumbnailCommand command : mCommandMap.values()) {
         if (command != null) {
            mCommandHandler.cancelCommand(command);
         }
      }
      mCommandMap.clear();
   }
}
