/*
 * Tracks one quiz's questions, keyed by int id, and counts correct and incorrect answers as they
 * arrive, so it can tell whether the quiz is complete and whether the share answered correctly
 * meets the threshold. setQuestionAnswered records the first answer to a question and updates the
 * counts. It then asks QuizGameManager to notify answer listeners and, once every question is
 * answered, completion listeners. removeQuestion takes back the removed question's count, so the
 * counts keep matching the questions held.
 */
package com.brilavex.teleport.sdk.presentation.interactive.quizgame;

import android.util.Log;
import android.util.SparseArray;

import com.brilavex.teleport.sdk.presentation.interactive.Answer;

public class Quiz {

	private static final String TAG = "Quiz";
	
	private static final int DEFAULT_NUM_QUESTIONS = 10;
	/**
	 * Scales the correct count to a whole percentage before it is compared with
	 * correctThresholdPercent.
	 */
	private static final int THRESHOLD_ADJ = 100;

	private int nCorrect = 0;
	private int nIncorrect = 0;
	private int correctThresholdPercent;
	
	private SparseArray<QuizQuestion> questions;

	private Reward reward;
	private String id;
	
	public Quiz(String id) {
		questions = new SparseArray<QuizQuestion>(DEFAULT_NUM_QUESTIONS);
		this.id = id;
	}
	
	public void addQuestion(int id, QuizQuestion q) {
		questions.append(id, q);
	}
	
	public void removeQuestion(int id) {
		QuizQuestion q = getQuestion(id);
		
		// The completion state is captured before removal so that removing the last unanswered
		// question fires completion, while a quiz that was already complete is not announced
		// again.
		boolean wasCompelte = isQuizCompleted();
		
		if (q.isAnswered()) {
			if (q.isCorrectlyAnswered()) {
				nCorrect--;
			} else {
				nIncorrect--;
			}
		}
		
		questions.remove(id);
		
		if (!wasCompelte) {
			notifyIfQuizComplete();
		}
	}
		
	public int getNumQuestions() {
		return questions.size();
	}
	
	public QuizQuestion getQuestion(int id) {
		return questions.get(id);
	}
	
	public Reward getReward() {
		return reward;
	}

	public boolean isQuizCompleted() {
		return (nCorrect + nIncorrect) == getNumQuestions();
	}
	
	public boolean isQuizWon() { return isQuizWon(false); }
	
	private boolean isQuizWon(boolean debug) {
		// Integer percentage of all held questions that were answered correctly, truncated: 7 of
		// 10 gives 70, and 2 of 3 gives 66, which fails a threshold of 67. An empty quiz scores 0,
		// so it is only won when the threshold is 0 or less.
		int correct = questions.size() == 0 ? 0 : (nCorrect * THRESHOLD_ADJ) / questions.size();
		if (debug) {
			Log.v(TAG, "Questions answered " + correct + "% correct out of " + correctThresholdPercent + "%.");
		}
		return correct >= correctThresholdPercent;
	}
	
	public int getNumAnsweredCorrect() {
		return nCorrect;
	}
	
	public int getNumAnsweredIncorrect() {
		return nIncorrect;
	}

	public void setReward(Reward reward) {
		this.reward = reward;
	}

	public int getCorrectThresholdPercent() {
		return correctThresholdPercent;
	}

	public void setCorrectThresholdPercent(int correctThresholdPercent) {
		this.correctThresholdPercent = correctThresholdPercent;
	}

	public void setQuestionAnswered(int questionId, int answerIndex) {
		QuizQuestion q = getQuestion(questionId);
		
		// Only the first answer counts; later calls for an answered question change nothing and
		// notify no one.
		if (!q.isAnswered()){
			q.setAnsweredIndex(answerIndex);
			
			if (q.isCorrectlyAnswered()) {
				nCorrect++;
			} else {
				nIncorrect++;
			}
		
			notifyQuestionAnswered(q, q.getAnswer(answerIndex));
			notifyIfQuizComplete();
		}
	}
	
	private void notifyQuestionAnswered(QuizQuestion question, Answer answer) {
		QuizGameManager.getInstance().notifyQuestionAnswered(this, question, answer);
	}
	
	private void notifyIfQuizComplete() {
		// An empty quiz counts as completed (0 == 0) but is never announced.
		if ((isQuizCompleted()) && (getNumQuestions() > 0)) {
			Log.v(TAG, "Quiz# " + getId() + " completed");
			// Called only for its log line; the win result is discarded here.
			isQuizWon(true);
			QuizGameManager.getInstance().notifyQuizCompleted(this);
		}
	}
	
	public String getId() {
		return id;
	}
}
