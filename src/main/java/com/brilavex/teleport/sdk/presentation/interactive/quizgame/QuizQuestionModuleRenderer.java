/*
 * Renders quiz questions on top of QuestionModuleRenderer and routes answer clicks to the module's
 * Quiz. While a question is unanswered, every answer is shown as a clickable row. A click records
 * the answer through Quiz.setQuestionAnswered, which notifies listeners, and then calls
 * updateAnswers again. After that, only the chosen answer is shown, worded as correct or
 * incorrect. Removing modules also removes their questions from the Quiz, or clears every quiz
 * from QuizGameManager.
 */
package com.brilavex.teleport.sdk.presentation.interactive.quizgame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brilavex.macaron.R;
import com.brilavex.teleport.sdk.presentation.BaseModuleRenderer;
import com.brilavex.teleport.sdk.presentation.Module;
import com.brilavex.teleport.sdk.presentation.interactive.Answer;
import com.brilavex.teleport.sdk.presentation.interactive.Question;
import com.brilavex.teleport.sdk.presentation.interactive.QuestionModuleRenderer;

public class QuizQuestionModuleRenderer extends QuestionModuleRenderer {
	
	private static final String TAG = QuizQuestionModuleRenderer.class.getSimpleName();
	
	/**
	 * Correct and incorrect answers use the same answered layout; only their format strings
	 * differ.
	 */
	public static int getAnsweredCorrectLayoutId() {
		return getAnsweredLayoutId();
	}
	
	public static int getAnsweredIncorrectLayoutId() {
		return getAnsweredLayoutId();
	}
	
	public static int getAnswerCorrectFmtResId() {
		return R.string.default_quizgame_answer_correct;
	}
	
	public static int getAnswerIncorrectFmtResId() {
		return R.string.default_quizgame_answer_incorrect;
	}
	
	public static int getQuestionSubtitleResId() {
		return R.id.item_subtitle;
	}
	
	public static class QuizQuestionViewHolder extends QuestionViewHolder {
		
		/**
		 * Id of the quiz this row belongs to, set on both populate and render.
		 */
		public String quizId = null;
		
		public TextView subTitle;

		QuizQuestionViewHolder(View convertView) {
			super(convertView);
			subTitle = (TextView) convertView.findViewById(QuizQuestionModuleRenderer.getQuestionSubtitleResId());
		}
	}
	
	@Override
	public void onRemoveAllModules() {
		QuizGameManager.getInstance().removeAllQuizes();
	}
	
	@Override
	public void onRemoveModule(Module module) {
		// Assumes every module handled by this renderer carries QuizQuestionModuleData.
		QuizQuestionModuleData data = (QuizQuestionModuleData) module.getData();
		data.getQuiz().removeQuestion(module.getId());
	}
	
	@Override
	public QuestionViewHolder getViewHolder(View convertView) {
		return new QuizQuestionViewHolder(convertView);
	}
	
	@Override
	public void populateQuestionViewHolder(QuestionViewHolder viewHolder, final Question question, Module module) {
		super.populateQuestionViewHolder(viewHolder, question, module);

		QuizQuestion quizQuestion = (QuizQuestion) question;
		QuizQuestionViewHolder quizQuestionViewHolder = (QuizQuestionViewHolder) viewHolder;
		BaseModuleRenderer.setOrGone(quizQuestionViewHolder.subTitle, quizQuestion.getSubTitle());
		
		Quiz quiz = ((QuizQuestionModuleData) module.getData()).getQuiz();
		quizQuestionViewHolder.quizId = quiz.getId();
	}
	
	@Override
	public void renderQuestionViewHolder(QuestionViewHolder viewHolder, final Question question, Module module) {
		super.renderQuestionViewHolder(viewHolder, question, module);
		QuizQuestionViewHolder quizQuestionViewHolder = (QuizQuestionViewHolder) viewHolder;
		// The subtitle is hidden in this render path, whatever populateQuestionViewHolder set.
		quizQuestionViewHolder.subTitle.setVisibility(View.GONE);
		
		Quiz quiz = ((QuizQuestionModuleData) module.getData()).getQuiz();
		quizQuestionViewHolder.quizId = quiz.getId();
	}
	
	@Override
	public void updateAnswers(final QuestionViewHolder viewHolder, final Question question, final Module module) {
		// Rebuilds the answer rows from scratch each time, so calling it again after an answer
		// switches the row to its answered form.
		QuizQuestion quizQuestion = (QuizQuestion) question;
		
		Context context = viewHolder.answers.getContext();
		LayoutInflater inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//Clear the answers view and re-populate with answered
		viewHolder.answers.removeAllViews();
		// Keeps the holder's answered index in step with the question, -style rebuilds included,
		// so the rows drawn below match it.
		viewHolder.answeredIndex = question.getAnsweredIndex();

		View v;
		// Answered: only the chosen answer is shown, formatted as correct or incorrect.
		if (question.isAnswered()) {

			if (quizQuestion.isCorrectlyAnswered()) {
				String answerFmt = context.getString(getAnswerCorrectFmtResId()); 
				v = addAnswer(inflator, question.getAnswered(), getAnsweredCorrectLayoutId(), answerFmt, viewHolder.answers, viewHolder.moduleId);
			} else {
				String answerFmt = context.getString(getAnswerIncorrectFmtResId()); 
				v = addAnswer(inflator, question.getAnswered(), getAnsweredIncorrectLayoutId(), answerFmt, viewHolder.answers, viewHolder.moduleId);
			}
			
			//Consume clicks on an already answered question
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
		} else {
			//Setup all possible answers
			int n = question.getNumAnswers();
			// Unanswered: one clickable row per answer, in answer order.
			final int ansLayoutId = getUnAnsweredLayoutId();
			String answerFmt = context.getString(getAnswerPromptFmtResId()); 
			
			for (int i = 0; i < n; i++) {
				// Final copy of the loop index, so each click handler records its own answer.
				final int answerIdx = i;
				Answer a = question.getAnswer(i);
				
				v = addAnswer(inflator, a, ansLayoutId, answerFmt, viewHolder.answers, viewHolder.moduleId);

				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The quiz is read from the module when the click happens, not when the
						// row is built.
						Quiz quiz = ((QuizQuestionModuleData) module.getData()).getQuiz();
						quiz.setQuestionAnswered(question.getId(), answerIdx);
						// Redraws this question at once; setQuestionAnswered has already updated
						// the counts and notified listeners.
						updateAnswers(viewHolder, question, module);
					}
				});
			}
		}
	}
}
