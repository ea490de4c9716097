/*
 * Turns a quiz-question module's JSON into QuizQuestionModuleData and, as a side effect, registers
 * the question with the shared Quiz named by quizgame_id, creating that quiz through
 * QuizGameManager if needed.
 */
package com.brilavex.teleport.sdk.presentation.interactive.quizgame;

import android.text.TextUtils;

import com.brilavex.teleport.sdk.presentation.JsonModuleDataParser;
import com.brilavex.teleport.sdk.presentation.ModuleData;

import org.json.JSONObject;

public class QuizQuestionModuleDataParser extends JsonModuleDataParser {

	private static final String JSONMAP_QUIZGAME_ID = "quizgame_id";

	@Override
	public ModuleData parseJson(int id, JSONObject json) {
		QuizQuestionModuleData data = null;
		
		String quizId = json.optString(JSONMAP_QUIZGAME_ID);
		// A missing or empty quizgame_id yields null rather than data.
		if (!TextUtils.isEmpty(quizId)) {
			//Get or create the quiz from the manager singleton
			Quiz quiz = QuizGameManager.getNewQuiz(quizId);
			
			//Initialize the quiz math
			QuizQuestion question = new QuizQuestion(json);
			// The module id serves as both the question id and the quiz's key, so
			// Quiz.setQuestionAnswered(question.getId()) and Quiz.removeQuestion(module.getId())
			// both find this question.
			question.setId(id);
			quiz.addQuestion(id, question);
			
			//Initialize view backed data
			data = new QuizQuestionModuleData(quiz, question, json.optString("html"));
		}
		
		return data;
	}

	@Override
	public String getPrefDataName() {
		return "data_raw";
	}
}
