/*
 * Turns a reward module's JSON into RewardModuleData. It attaches the parsed Reward and a success
 * threshold to the shared Quiz that reward_id names, so question modules whose quizgame_id holds
 * the same value feed the same Quiz. A missing or empty reward_id yields null.
 */
package com.brilavex.teleport.sdk.presentation.interactive.quizgame;

import android.text.TextUtils;

import com.brilavex.teleport.sdk.presentation.JsonModuleDataParser;
import com.brilavex.teleport.sdk.presentation.ModuleData;

import org.json.JSONObject;

public class RewardModuleDataParser extends JsonModuleDataParser {
	private static final String JSONMAP_QUIZGAME_ID = "reward_id";
	private static final String JSONMAP_SUCCESSS_THRESHOLD = "success_threshold";

	@Override
	public ModuleData parseJson(int id, JSONObject json) {
		RewardModuleData data = null;
		
		// Matched against quizgame_id in question modules, through QuizGameManager.getNewQuiz.
		String quizId = json.optString(JSONMAP_QUIZGAME_ID);
		if (!TextUtils.isEmpty(quizId)) {
			//Get or create the quiz from the manager singleton
			Quiz quiz = QuizGameManager.getNewQuiz(quizId);
			// Percent of questions that must be correct to win; the default of 100 requires every
			// answer to be correct. Each parse overwrites the quiz's threshold and reward.
			quiz.setCorrectThresholdPercent(json.optInt(JSONMAP_SUCCESSS_THRESHOLD, 100));
			Reward reward = new Reward(json);
			quiz.setReward(reward);
			
			data = new RewardModuleData(quiz, reward, json.optString("html"));
		}
		
		return data;
	}
	
	@Override
	public String getPrefDataName()
	{
		return "data_raw";
	}   
}
