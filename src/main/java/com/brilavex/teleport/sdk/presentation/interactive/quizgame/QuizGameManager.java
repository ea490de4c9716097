/*
 * Process-wide singleton that maps quiz ids to Quiz objects and holds two listener lists. Parsers
 * get or create quizzes through getNewQuiz, and each Quiz calls back into the notify methods as
 * answers arrive. Answer-listener adds and removes are queued on one worker thread, so they apply
 * in call order. Each completion-listener add or remove starts its own thread, so those apply in
 * no fixed order relative to one another. Each notification runs on the caller's thread and holds
 * its list's lock while it runs, so pending adds and removes wait for it to finish.
 */
package com.brilavex.teleport.sdk.presentation.interactive.quizgame;

import com.brilavex.teleport.sdk.presentation.interactive.Answer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class QuizGameManager {
	
	private static QuizGameManager instance = null;
	
	private Object answerLock = new Object();
	private Object completeLock = new Object();
	/**
	 * One worker thread and an unbounded queue run the answer-listener updates one at a time, in
	 * submission order; allowCoreThreadTimeOut in the constructor lets that thread stop after one
	 * idle second.
	 */
	private ThreadPoolExecutor answerExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	
	private ArrayList<OnQuestionAnsweredListener> answeredListeners;
	private ArrayList<OnQuizCompleteListener> quizCompleteListeners;
	private Hashtable<String, Quiz> quizes;
	
	private QuizGameManager(){
		quizes = new Hashtable<String, Quiz>();
		answerExecutor.allowCoreThreadTimeOut(true);
		
		answeredListeners = new ArrayList<OnQuestionAnsweredListener>();
		quizCompleteListeners = new ArrayList<OnQuizCompleteListener>();
	}
	
	public static synchronized QuizGameManager getInstance() {
		if (instance == null) {
			instance = new QuizGameManager();
		}
		return instance;
	}
	
	public Quiz addQuiz(String quizId, Quiz value) {
		// Replaces any quiz already stored under the id and returns the replaced one, or null.
		return quizes.put(quizId, value);
	}
	
	public Quiz getQuiz(String quizId) {
		return quizes.get(quizId);
	}
	
	public Quiz removeQuiz(String quizId) {
		return quizes.remove(quizId);
	}
	
	public void removeAllQuizes() {
		quizes.clear();
	}
	
	/**
	 * Returns the quiz stored under the id, creating and storing one first if none exists, so
	 * question parsers and the reward parser that name the same id share one Quiz.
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
	 * The add runs on a background thread under answerLock, in call order with removes. It takes
	 * effect after this returns, once any notification in progress finishes.
	 */
	public void addOnQuestionAnsweredListener(final OnQuestionAnsweredListener listener) {
		answerExecutor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (answerLock) {
					answeredListeners.add(listener);
				}
			}
		});
	}
	
	/**
	 * Each call starts a new thread, so the listener is registered some time after this returns,
	 * once completeLock is free.
	 */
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
	
	public void removeOnQuestionAnsweredListener(final OnQuestionAnsweredListener listener) {
		answerExecutor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (answerLock) {
					answeredListeners.remove(listener);
				}
			}
		});
	}
	
	/**
	 * Runs on its own new thread under completeLock; a remove issued right after an add can run
	 * before it.
	 */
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
	 * other threads, so a listener can register or unregister from inside its callback without
	 * disturbing this loop.
	 */
	protected void notifyQuestionAnswered(Quiz quiz, QuizQuestion question, Answer answered) {
		synchronized (answerLock) {
			for (OnQuestionAnsweredListener l : answeredListeners) {
				l.onAnswered(quiz, question, answered);
			}
		}
	}
	
	/**
	 * Runs on the caller's thread while completeLock is held, so listener adds and removes issued
	 * during the loop wait until it ends.
	 */
	protected void notifyQuizCompleted(Quiz quiz) {
		synchronized (completeLock) {
			for (OnQuizCompleteListener l : quizCompleteListeners) {
				l.onCompleted(quiz);
			}
		}
	}
}
