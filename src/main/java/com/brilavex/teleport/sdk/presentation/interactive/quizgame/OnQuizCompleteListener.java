/*
 * Callback that QuizGameManager invokes when a quiz holding at least one question becomes fully
 * answered.
 */
package com.brilavex.teleport.sdk.presentation.interactive.quizgame;

public interface OnQuizCompleteListener {
	public void onCompleted(Quiz quiz);
}
