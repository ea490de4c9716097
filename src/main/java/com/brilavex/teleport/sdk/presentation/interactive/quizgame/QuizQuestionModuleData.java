/*
 * Module data for one quiz question: it keeps the owning Quiz so the renderer can record answers
 * against it, and it returns the HTML taken from JSON as its body.
 */
package com.brilavex.teleport.sdk.presentation.interactive.quizgame;

import com.brilavex.teleport.sdk.presentation.interactive.QuestionModuleData;

public class QuizQuestionModuleData extends QuestionModuleData {

	private String body;
	private Quiz quiz;
	
	public QuizQuestionModuleData(Quiz quiz, QuizQuestion question, String html) { 
		super(question);
		this.quiz = quiz;
		this.body = html;
	}

	@Override
	public String getHtmlBody() { return body; }
	public Quiz getQuiz() { return quiz; }
}
