package com.brilavex.teleport.sdk.presentation.interactive.quizgame;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brilavex.macaron.R;
import com.brilavex.teleport.sdk.agent.OnQuizgameRewardClaimListener;
import com.brilavex.teleport.sdk.agent.OnQuizgameRewardNoAppListener;
import com.brilavex.teleport.sdk.core.Manager;
import com.brilavex.teleport.sdk.presentation.BaseModuleRenderer;
import com.brilavex.teleport.sdk.presentation.BaseRendererRunnable;
import com.brilavex.teleport.sdk.presentation.Module;
import com.brilavex.teleport.sdk.presentation.Presentation;
import com.brilavex.teleport.sdk.presentation.Presentation.ShowModule;
import com.brilavex.teleport.sdk.presentation.TeleportView;
import com.brilavex.teleport.sdk.utility.Constants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The RewardModuleRenderer is responsible for building the reward module.  If a quiz has been won, the reward
 * module will have additional UI components in which to summon the players winnings for that quiz game.
 */
public class RewardModuleRenderer extends BaseModuleRenderer {
	private static final String TAG = "RewardModuleRenderer";

	private static final String[] untrustedPackageNames = {
		"com.google.android.apps.plus",
	};

	/**
	 * ShowModule objects keyed by the module they display, so each completed quiz posts its own module.
	 */
	private final Map<Module, ShowModule> mShowModules = new HashMap<Module, ShowModule>();

	/**
	 * Gets the reward module layout file id.
	 * @return An integer that references the reward module layout.
	 */
	public static int getRewardLayoutId() {
		return R.layout.queue_quizgame_reward;
	}

	/**
	 * Gets the identifier for the reward score text to be displayed for the given layout file
	 * @return An integer to identify the reward score text
	 */
	public static int getRewardTextResId() {
		return R.id.item_title;
	}

	/**
	 * Gets the claim button resource id
	 * @return An integer identifying the reward button resource id
	 */
	public static int getRewardClaimBtnResId() {
		return R.id.reward_btn;
	}

	@Override
	public boolean isReadyToAdd(final Module module) {
		RewardModuleData data = (RewardModuleData) module.getData();
		return data.getQuiz().isQuizCompleted();
	}

	@Override
	public void scheduleModuleWhenReady(final Module module, final TeleportView tView) {
		/*
		 * Wait until the quiz has been completed
		 */
		QuizGameManager.getInstance().addOnQuizCompleteListener(new OnQuizCompleteListener() {
			@Override
			public void onCompleted(Quiz quiz) {
				if (quiz != ((RewardModuleData) module.getData()).getQuiz()) {
					return;
				}
				Presentation.addRunnable(mShowModules.remove(module));
				tView.showModule(module);
				QuizGameManager.getInstance().removeOnQuizCompleteListener(this);
			}	
		});
	}

	@Override
	public View getView(Module module, View convertView, ViewGroup parent) {
		RewardViewHolder viewHolder = null;

		LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		if(convertView == null) {
			convertView = inflator.inflate(getRewardLayoutId(), null);
			viewHolder  = new RewardViewHolder(convertView);
		}

		Object tagObj = convertView.getTag(R.id.key_viewholder);
		if(tagObj != null) {
			@SuppressWarnings("unchecked")
			WeakReference<RewardViewHolder> wRef = (WeakReference<RewardViewHolder>) tagObj;
			viewHolder = wRef.get();
		}

		if (viewHolder == null) {
			viewHolder = new RewardViewHolder(convertView);
			convertView.setTag(R.id.key_viewholder, new WeakReference<RewardViewHolder>(viewHolder));
		}			

		RewardModuleData data = (RewardModuleData) module.getData();
		Reward reward = data.getReward();
		Quiz quiz = data.getQuiz();			

		/*
		 * Check the schedule flag.  If true, display the reward data.  Otherwise, schedule the reward for submission
		 * to be displayed.
		 */
		if (module.canShow()) {
			viewHolder.button.setVisibility(View.VISIBLE);
			viewHolder.title.setVisibility(View.VISIBLE);

			if(Constants.DEBUG) Log.d(TAG, "RewardModuleRenderer: getView(): Module Prepared. Module ID: " + module.getId());

			boolean isWon = quiz.isQuizWon();
			viewHolder.title.setText(isWon ? reward.getSuccessMessage() : reward.getFailureMessage());
			setupButton(viewHolder.button, reward, isWon);

			/*
			 * Display the module
			 */
			convertView.setPadding(0, 25, 0, 25);
			convertView.setVisibility(View.VISIBLE);				
		} else {
			if(Constants.DEBUG) Log.d(TAG, "RewardModuleRenderer: getView(): Preparing Module. Module ID: " + module.getId());

			/*
			 * Don't display the module
			 */
			viewHolder.button.setVisibility(View.GONE);
			viewHolder.title.setVisibility(View.GONE);
			/*
			 * Schedule module view
			 */
			mShowModules.put(module, new ShowModule(
					module,
					convertView,
					new DisplayRewardRunnable(new DisplayReward(viewHolder, quiz, module))));

			convertView.setPadding(0, 0, 0, 0);
			convertView.setVisibility(View.GONE);				
			module.setIsAdded();					
		}

		if(Constants.DEBUG) Log.d(TAG, "RewardModuleRenderer: getView(): Exit. Module ID: " + module.getId()); 	

		return convertView;
	}

	/**
	 * Sets up reward button.
	 * @param button Button to setup
	 * @param reward Reward object
	 * @param isWon Boolean to indecate if the quizgame was won.
	 */
	public void setupButton(final Button button, final Reward reward, final boolean isWon){
		button.setVisibility(isWon ? View.VISIBLE : View.GONE);
		if(isWon){
			button.setOnClickListener(null); // Clear the old logic
			button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					String assetType = reward.getAssetTypePreferred(); // Get the preferred reward type (video, audio, image)
					final String dataStr = reward.getAsset(assetType); // Get the reward asset (a media link of preferred type)
					final Uri data = Uri.parse(dataStr);
					String type = reward.getMimeType(assetType); // get the reward mime type
					Log.d(TAG, type + " reward @ " + dataStr);
					OnQuizgameRewardClaimListener listener = Manager.getInstance().getOnQuizgameRewardClickListener();
					if(listener != null){
						listener.onClick(v,data,type,reward.getSuccessMessage());
					}else{ // default reward on-click implementation
						if(!TextUtils.isEmpty(dataStr)){
							// define Intent with md's data and type
							final Context appContext = v.getContext();
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							boolean trySimple = false;
							try{ // load asset for viewing
								intent.setDataAndType(data, type);
								List<ResolveInfo> packages = appContext.getPackageManager().queryIntentActivities(intent, 0);
								ArrayList<Intent> targetedShareIntents = new ArrayList<Intent>();
								for(ResolveInfo ri : packages){
									// Leave out activities of untrusted packages
									boolean isUnTrusted = false;
									for(int u = 0; !isUnTrusted && u < untrustedPackageNames.length; u++){
										String untrustedPackageName = untrustedPackageNames[u];
										isUnTrusted |= untrustedPackageName.equalsIgnoreCase(ri.activityInfo.packageName);
									}
									if(!isUnTrusted){
										Intent targetedShareIntent = new Intent(intent);
										targetedShareIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
										targetedShareIntents.add(targetedShareIntent);
									}
								}
								if(targetedShareIntents.size() == 1){
									appContext.startActivity(targetedShareIntents.get(0));
								}else if(targetedShareIntents.size() >= 1){
									Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), null /*chooser_title*/);
									chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
									appContext.startActivity(chooserIntent);
								}else{
									Log.w(TAG, "No trusted activity available to display reward!");
									trySimple = true;
								}
							}catch(ActivityNotFoundException notFound){
								Log.w(TAG, "Could not find appropiate activity");
								trySimple = true;
							}catch(NullPointerException nullPtr){
								Log.w(TAG, "reward asset not found type " + assetType);
							}
							// No activity could display the reward; let the no-app listener handle it
							if(trySimple){
								OnQuizgameRewardNoAppListener NoAppListener = 
									Manager.getInstance().getOnQuizgameRewardNoAppListener();
								if(NoAppListener != null){
									NoAppListener.OnNoAppAvailable(v,data,type,reward.getSuccessMessage());
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Object to store reference data that will be used by the view when displaying to the user in the Screen Manager List View
	 */
	protected static class RewardViewHolder {

		public TextView title;
		public Button button;
		public View view;

		RewardViewHolder(View convertView) {
			title  = (TextView) convertView.findViewById(getRewardTextResId());
			button = (Button) convertView.findViewById(getRewardClaimBtnResId());
		}
	}

	/**
	 * Object to store reference data that will be used by the view.
	 */
	private class DisplayReward {

		/**
		 * Reference to the quiz game's viewholder
		 */
		private RewardViewHolder mViewHolder;

		/**
		 * Reference to the quiz game's module
		 */
		private Module mModule;

		/**
		 * Constructor to initialize the view
		 * @param viewHolder Object containing the reward view
		 * @param quiz Object quiz game data
		 * @param module Object containing the quiz game configuration
		 */
		public DisplayReward(RewardViewHolder viewHolder, Quiz quiz, Module module) {
			mViewHolder = viewHolder;
			mModule     = module;
		}

		/**
		 * Gets the reward view holder, which contains references to all view elements
		 * @return The reference to the reward view holder
		 */
		public RewardViewHolder getViewHolder() {
			return mViewHolder;
		}

		/**
		 * Gets the reward module
		 * @return The reference to the reward module
		 */		
		public Module getModule() {
			return mModule;
		}
	}

	/**
	 * Runnable that is responsible for displaying the reward for the quiz game
	 */
	public class DisplayRewardRunnable extends BaseRendererRunnable {

		/**
		 * Reference to the Reward Display Object 
		 */
		private DisplayReward mDisplayReward;

		/**
		 * Constructor to initialize the display object
		 * @param displayReward Reference to the reward display object
		 */
		public DisplayRewardRunnable(Object displayReward) {
			super(displayReward);
			mDisplayReward = (DisplayReward) displayReward;
		}

		@Override
		public void onDisplayCallback() {
			if(Constants.DEBUG) Log.d(TAG, "DisplayRewardRunnable: onDisplayCallback(): Entry");

			/*
			 * Show the reward module
			 */
			mDisplayReward.getViewHolder().button.setVisibility(View.VISIBLE);
			mDisplayReward.getViewHolder().title.setVisibility(View.VISIBLE);

			((View)mDisplayReward.getViewHolder().button.getParent()).setPadding(0, 25, 0, 25);	
			RewardModuleData data = (RewardModuleData) mDisplayReward.getModule().getData();
			Reward reward = data.getReward();
			Quiz quiz = data.getQuiz();	
			boolean isWon = quiz.isQuizWon();
			mDisplayReward.getViewHolder().title.setText(isWon?reward.getSuccessMessage():reward.getFailureMessage());	
			setupButton(mDisplayReward.getViewHolder().button, reward, isWon);

			if(Constants.DEBUG) Log.d(TAG, "DisplayRewardRunnable:onDisplayCallback(): Exit");
		}
	}
}
