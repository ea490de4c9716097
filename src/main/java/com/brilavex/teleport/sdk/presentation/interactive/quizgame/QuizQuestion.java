/*
 * Quiz question read from JSON that adds a subtitle and the index of the correct answer to the
 * base Question, and reports whether the stored answer matches that index.
 */
package com.brilavex.teleport.sdk.presentation.interactive.quizgame;

import com.brilavex.teleport.sdk.presentation.interactive.Question;

import org.json.JSONObject;

public class QuizQuestion extends Question {

	private final static String JSONMAP_SUBTITLE = "sub_title";
	private final static String JSONMAP_CORRECT_ANSWER = "correct_answer";
	
	private int correctAnswerIndex;
	
	private String subTitle;

	public QuizQuestion(JSONObject json) {
		super(json);
		
		subTitle = json.optString(JSONMAP_SUBTITLE);
		// optInt yields 0 when correct_answer is missing or not numeric, so the first answer then
		// counts as correct.
		correctAnswerIndex = json.optInt(JSONMAP_CORRECT_ANSWER);
	}

	public boolean isCorrectlyAnswered() {
		return isAnswered() && (getAnsweredIndex() == correctAnswerIndex);
	}
	
	public String getSubTitle() {
		return subTitle;
	}
}
