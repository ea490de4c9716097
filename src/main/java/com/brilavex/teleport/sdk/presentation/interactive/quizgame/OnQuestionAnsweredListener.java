/*
 * Callback that QuizGameManager invokes after a quiz question receives its first answer.
 */
package com.brilavex.teleport.sdk.presentation.interactive.quizgame;

import com.brilavex.teleport.sdk.presentation.interactive.Answer;

public interface OnQuestionAnsweredListener {
	public void onAnswered(Quiz quiz, QuizQuestion question, Answer answer);
}
