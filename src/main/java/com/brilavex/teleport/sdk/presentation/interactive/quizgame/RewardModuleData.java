/*
 * Module data for a reward: it pairs the Quiz with its Reward, returns the HTML from JSON as its
 * body, has no title, and serves the preferred asset's URL.
 */
package com.brilavex.teleport.sdk.presentation.interactive.quizgame;

import com.brilavex.teleport.sdk.presentation.ModuleData;

public class RewardModuleData implements ModuleData {

	private String body;
	private Quiz quiz;
	private Reward reward;
	
	public RewardModuleData(Quiz quiz, Reward reward, String html) { 
		this.quiz = quiz;
		this.reward = reward;
		this.body = html;
	}

	@Override
	public String getTitle() { return null; }
	
	@Override
	public String getHtmlBody() { return body; }
	
	/**
	 * URL for the preferred asset type; null if no asset is stored under that type.
	 */
	@Override
	public String getAsset() { return reward.getAsset(reward.getAssetTypePreferred()); }
	
	public Quiz getQuiz() { return quiz; }
	public Reward getReward() { return reward; }
}
