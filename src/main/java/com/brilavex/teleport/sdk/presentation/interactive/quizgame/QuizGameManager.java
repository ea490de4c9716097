package com.brilavex.teleport.sdk.presentation.interactive.quizgame;

import com.brilavex.teleport.sdk.presentation.interactive.Answer;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Process-wide registry of quizzes by id. It also dispatches answer and completion events to
 * listeners.
 */
public class QuizGameManager {
	
	private static QuizGameManager instance = null;
	
	private Object answerLock = new Object();
	private Object completeLock = new Object();
	
	private ArrayList<OnQuestionAnsweredListener> answeredListeners;
	private ArrayList<OnQuizCompleteListener> quizCompleteListeners;
	private Hashtable<String, Quiz> quizes;
	
	private QuizGameManager(){
		quizes = new Hashtable<String, Quiz>();
		
		answeredListeners = new ArrayList<OnQuestionAnsweredListener>();
		quizCompleteListeners = new ArrayList<OnQuizCompleteListener>();
	}
	
	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized QuizGameManager getInstance() {
		if (instance == null) {
			instance = new QuizGameManager();
		}
		return instance;
	}
	
	public Quiz addQuiz(String quizId, Quiz value) {
		return quizes.put(quizId, value);
	}
	
	public Quiz getQuiz(String quizId) {
		return quizes.get(quizId);
	}
	
	public Quiz removeQuiz(String quizId) {
		Quiz q = quizes.remove(quizId);
		return q;
	}
	
	public void removeAllQuizes() {
		quizes.clear();
	}
	
	/**
	 * Get-or-create. Both the question parser and the reward parser call this, so whichever module
	 * is parsed first creates the shared quiz.
	 */
	public static Quiz getNewQuiz(String quizId) {
		QuizGameManager mgr = getInstance();
		
		Quiz quiz = mgr.getQuiz(quizId);
		if (quiz == null) {
			quiz = new Quiz(quizId);
			mgr.addQuiz(quizId, quiz);
		}
		
		return quiz;
	}
	
	/**
	 * The add runs on its own thread under answerLock. It takes effect after this returns, once
	 * any notification in progress finishes.
	 */
	public void addOnQuestionAnsweredListener(final OnQuestionAnsweredListener listener) {
		(new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (answerLock) {
					answeredListeners.add(listener);
				}
			}
		})).start();
	}
	
	public void addOnQuizCompleteListener(final OnQuizCompleteListener listener) {
		(new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (completeLock) {
					quizCompleteListeners.add(listener);
				}
			}
		})).start();
	}
	
	/**
	 * Removal is deferred the same way. The listener may still receive events until that thread
	 * gets the lock.
	 */
	public void removeOnQuestionAnsweredListener(final OnQuestionAnsweredListener listener) {
		(new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (answerLock) {
					answeredListeners.remove(listener);
				}
			}
		})).start();
	}
	
	public void removeOnQuizCompleteListener(final OnQuizCompleteListener listener) {
		(new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (completeLock) {
					quizCompleteListeners.remove(listener);
				}
			}
		})).start();
	}
	
	/**
	 * Listeners run on the answering thread while answerLock is held. Adds and removes wait on
	 * their own threads, so a listener can register or unregister from inside its callback without
	 * disturbing this loop.
	 */
	protected void notifyQuestionAnswered(Quiz quiz, QuizQuestion question, Answer answered) {
		synchronized (answerLock) {
			for (OnQuestionAnsweredListener l : answeredListeners) {
				l.onAnswered(quiz, question, answered);
			}
		}
	}
	
	protected void notifyQuizCompleted(Quiz quiz) {
		synchronized (completeLock) {
			for (OnQuizCompleteListener l : quizCompleteListeners) {
				l.onCompleted(quiz);
			}
		}
	}
}
