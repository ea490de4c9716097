package com.brilavex.teleport.sdk.presentation.interactive;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A question parsed from JSON, with the user's chosen answer index kept alongside it.
 */
public class Question {
	// JSON keys for questions
	private static final String JSONMAP_COUNTDOWN_SECONDS = "countdown_timer";
	protected static final String JSONMAP_IMAGE = "asset";
	private static final String JSONMAP_QUESTION = "question";
	private static final String JSONMAP_ANSWERS = "answers";
	/**
	 * Sentinel value for answeredIndex. It matches the -1 that QuestionViewHolder uses.
	 */
	public static final int NOT_ANSWERED = -1; 
	
	
	// Array of Answers
	private ArrayList<Answer> answers;

	// Asset URL - not every question has an associated asset
	private String asset; 

	// Number of seconds to allow the user to answer question before moving on
	private int countdownSeconds;
	
	// Text string for the question
	private String prompt; 
	
	private String title;
	
	// Identifier of the question
	private int id; 
	
	// Stores which answer was selected (if any)
	private int answeredIndex = NOT_ANSWERED;
	
	/**
	 * A missing countdown gives 0, and the id is never read from the JSON, only set through setId.
	 * Without an answers key, answers stays null and getNumAnswers throws. If a non-object entry
	 * appears partway through the array, the entries before it are kept.
	 */
	public Question(JSONObject obj) {
    	asset = obj.optString(JSONMAP_IMAGE);
    	prompt = obj.optString(JSONMAP_QUESTION);
        title = obj.optString("title");
    	countdownSeconds = obj.optInt(JSONMAP_COUNTDOWN_SECONDS);
    	try {
			JSONArray obj_answers = obj.getJSONArray(JSONMAP_ANSWERS);
	    	answers = new ArrayList<Answer>();
	    	for (int i = 0; i < obj_answers.length(); i++) {
	    		JSONObject obj_answer = obj_answers.getJSONObject(i);
	    		answers.add(new Answer(obj_answer));
	    	}
    	} catch (JSONException e) {
    		// Can't find the JSON key,  ignore
    	}
	}
	
	public int getCountdownSeconds() {
		return countdownSeconds;
	}
	
	public int getNumAnswers() {
		return answers.size();
	}
	
	public Answer getAnswer(int i) {
		return answers.get(i);
	}
	
	public boolean isAnswered() {
		return answeredIndex != Question.NOT_ANSWERED;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getAsset() {
		return asset;
	}

	public String getPrompt() {
		return prompt;
	}

    public String getTitle() {
        return title;
    }

	/**
	 * Returns null while unanswered. An index beyond the answer list throws
	 * IndexOutOfBoundsException.
	 */
	public Answer getAnswered() {
		return (answeredIndex != Question.NOT_ANSWERED) ?
				getAnswer(answeredIndex) : null;
	}

	public int getAnsweredIndex() {
		return answeredIndex;
	}

	public void setAnsweredIndex(int answeredIndex) {
		this.answeredIndex = answeredIndex;
	}
	
}
