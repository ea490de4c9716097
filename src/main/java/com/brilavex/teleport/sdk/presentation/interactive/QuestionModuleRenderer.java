/*
 * Builds views for question modules and defers drawing until a module may be shown. getView sends
 * HTML-backed modules to the HTML or poll renderer; otherwise it inflates queue_question and
 * caches a QuestionViewHolder on the view. When the module can show, it fills the texts and
 * rebuilds the answers only when the holder's module or answered state differs. When it cannot, it
 * hides the contents and queues a Presentation.ShowModule whose runnable does that same filling
 * later. Subclasses supply the holder and the answer rows through getViewHolder and updateAnswers;
 * addAnswer is a helper for inflating one row.
 */
package com.brilavex.teleport.sdk.presentation.interactive;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavex.macaron.R;
import com.brilavex.teleport.sdk.presentation.BaseModuleRenderer;
import com.brilavex.teleport.sdk.presentation.BaseRendererRunnable;
import com.brilavex.teleport.sdk.presentation.HtmlModuleData;
import com.brilavex.teleport.sdk.presentation.HtmlModuleRenderer;
import com.brilavex.teleport.sdk.presentation.HtmlPollModuleRenderer;
import com.brilavex.teleport.sdk.presentation.Presentation;

import java.lang.ref.WeakReference;

public abstract class QuestionModuleRenderer extends BaseModuleRenderer {

    private static final String TAG = "QuestionModuleRenderer";

    public static class QuestionViewHolder {

        /**
         * Marks a holder bound to no module yet, so the first getView always counts as a new
         * module.
         */
        public static final int NO_ID = -1;

        /**
         * moduleId and answeredIndex record what the views currently show; getView compares them
         * with the module and question to decide what to redraw.
         */
        public int moduleId = NO_ID;
        public int answeredIndex = -1;

        public TextView title;
        public ImageView imgAsset;
        public TextView question;
        public ViewGroup answers;

        /**
         * Resource ids come from the static getters, so a layout lacking one of them leaves that
         * field null.
         */
        public QuestionViewHolder(View convertView) {
            this.title = (TextView) convertView.findViewById(getQuestionTitleResId());
            this.imgAsset = (ImageView) convertView.findViewById(getQuestionImageResId());
            this.question = (TextView) convertView.findViewById(getQuestionTextResId());
            this.answers = (ViewGroup) convertView.findViewById(getQuestionAnswersResId());
        }
    }

    /**
     * Bundles the module, holder and question so that a single object can be handed to the
     * deferred runnable.
     */
    private class DisplayQuestion {
        private QuestionViewHolder mViewHolder;
        private Question mQuestion;
        private com.brilavex.teleport.sdk.presentation.Module mModule;

        public DisplayQuestion(com.brilavex.teleport.sdk.presentation.Module module, QuestionViewHolder qvh,
                Question question) {
            mViewHolder = qvh;
            mQuestion = question;
            mModule = module;
        }

        public QuestionViewHolder getViewHolder() { return mViewHolder; }
        public Question getQuestion() { return mQuestion; }
        public com.brilavex.teleport.sdk.presentation.Module getModule() { return mModule; }
    }

    public class DisplayQuestionRunnable extends BaseRendererRunnable {
        private DisplayQuestion mDisplayQuestion;

        /**
         * The object must be a DisplayQuestion; anything else fails the cast with a
         * ClassCastException.
         */
        public DisplayQuestionRunnable(Object object) {
            super(object);
            this.mDisplayQuestion = (DisplayQuestion) object;
        }

        @Override
        public void onDisplayCallback() {
            Log.d(TAG, "DisplayQuestionRunnable: onDisplayCallback(): Entry");
            // Populating first resets the holder's answeredIndex to -1 before updateAnswers runs,
            // matching the immediate path in getView.
            populateQuestionViewHolder(mDisplayQuestion.getViewHolder(),
                    mDisplayQuestion.getQuestion(), mDisplayQuestion.getModule());
            updateAnswers(mDisplayQuestion.getViewHolder(), mDisplayQuestion.getQuestion(), mDisplayQuestion.getModule());
            Log.d(TAG, "DisplayQuestionRunnable:onDisplayCallback(): Exit");
        }
    }

    public static int getQuestionLayoutId() { return R.layout.queue_question; }

    public static int getUnAnsweredLayoutId() { return R.layout.queue_answer; }

    /**
     * Answered and unanswered rows currently share one layout.
     */
    public static int getAnsweredLayoutId() { return getUnAnsweredLayoutId(); }

    public static int getAnswerTextResId() { return R.id.answer_text; }

    public static int getAnswerImageResId() { return R.id.answer_image; }

    /**
     * A format string that addAnswer applies to each answer's text.
     */
    public static int getAnswerPromptFmtResId() { return R.string.default_answer_prompt; }

    public static int getQuestionTitleResId() { return R.id.item_title; }

    public static int getQuestionImageResId() { return R.id.item_image; }

    public static int getQuestionTextResId() { return R.id.item_question; }

    public static int getQuestionAnswersResId() { return R.id.item_answers; }

    @Override
    public View getView(com.brilavex.teleport.sdk.presentation.Module module, View view, ViewGroup parent) {

        QuestionViewHolder vh = null;
        View result;

        LayoutInflater inflator = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // HTML data goes to a new HTML or poll renderer on each call, so none of the
        // question-holder handling below runs for it.
        if (module.getData() instanceof HtmlModuleData) {
            // Html data is rendered by the html renderers
            if ("poll".equals(module.getType())) {
                result = new HtmlPollModuleRenderer().getView(module, view, parent);
            } else {
                result = new HtmlModuleRenderer().getView(module, view, parent);
            }
            return result;
        }

        if (view == null) {
            view = inflator.inflate(getQuestionLayoutId(), null);
        }
        // The holder is stored behind a WeakReference, so it can be collected. A new holder then
        // starts at NO_ID, which forces a full repopulate for whatever module is shown.
        Object tagObj = view.getTag(R.id.key_viewholder);
        if (tagObj != null) {
            @SuppressWarnings("unchecked")
            WeakReference<QuestionViewHolder> ref = (WeakReference<QuestionViewHolder>)tagObj;
            vh = ref.get();
        }
        if (vh == null) {
            vh = getViewHolder(view);
            view.setTag(R.id.key_viewholder, new WeakReference<QuestionViewHolder>(vh));
        }

        // Any data that is not HTML must be QuestionModuleData, or this cast throws.
        QuestionModuleData data = (QuestionModuleData)module.getData();
        Question question = data.getQuestion();
        boolean isNew = false;

        if (module.canShow()) {
            view.setVisibility(View.VISIBLE);
            // Example: a recycled view bound to module 7 now given module 9 is repopulated and its
            // answers rebuilt. Given module 9 again after its question's answeredIndex moves from
            // -1 to 2, only the answers are rebuilt.
            if (vh.moduleId != module.getId()) {
                // Update the view with the question text and image
                populateQuestionViewHolder(vh, question, module);
                isNew = true;
            }

            // are we re-using an different view or answered column has changed
            if (isNew || vh.answeredIndex != question.getAnsweredIndex()) {
                // rebuild the answers always because we might have switched views
                updateAnswers(vh, question, module);
            }

        } else {

            // The contents are hidden only on the first call for this module; later calls skip
            // straight to queuing.
            if (vh.moduleId != module.getId()) {
                renderQuestionViewHolder(vh, question, module);
            }

            QuestionModuleRenderer.DisplayQuestionRunnable runnable =
                    new QuestionModuleRenderer.DisplayQuestionRunnable(new DisplayQuestion(module, vh, question));
            // The queued ShowModule carries the view and the runnable that fills it in once
            // display is allowed; meanwhile the whole view is GONE.
            Presentation.ShowModule sm = new Presentation.ShowModule(module, view, runnable);
            Presentation.addRunnable(sm);
            view.setVisibility(View.GONE);
        }
        result = view;

        return result;
    }

    /**
     * setOrGone fills each view or hides it, and the question image is tied to the module id.
     * Resetting answeredIndex to -1 marks the answers as not yet drawn for this binding.
     */
    public void populateQuestionViewHolder(QuestionViewHolder vh, Question question,
            com.brilavex.teleport.sdk.presentation.Module module) {

        QuestionModuleData data = (QuestionModuleData)module.getData();

        BaseModuleRenderer.setOrGone(vh.title, data.getTitle());
        BaseModuleRenderer.setOrGone(vh.imgAsset, question.getAsset(), module.getId());
        BaseModuleRenderer.setOrGone(vh.question, question.getPrompt());

        vh.moduleId = module.getId();
        vh.answeredIndex = -1;
    }

    /**
     * Because moduleId is bound here, a later getView for the same module will not repopulate it;
     * the queued DisplayQuestionRunnable is what fills the content in.
     */
    public void renderQuestionViewHolder(QuestionViewHolder vh, Question question,
            com.brilavex.teleport.sdk.presentation.Module module) {

        // Hide the elements prior to display
        vh.title.setVisibility(View.GONE);
        vh.imgAsset.setVisibility(View.GONE);
        vh.question.setVisibility(View.GONE);

        vh.moduleId = module.getId();
        vh.answeredIndex = -1;
    }

    /**
     * Inflates one answer row, fills its image and text or hides them, appends it to parent in
     * call order and returns it. For example, a format of "Answer: %s" with text "Blue" shows
     * "Answer: Blue".
     */
    public View addAnswer(LayoutInflater inflator, Answer answer, int layoutId,
                          String answerFormat, ViewGroup parent, int questionId) {

        View v = inflator.inflate(layoutId, null);
        BaseModuleRenderer.setOrGone((ImageView)(v.findViewById(getAnswerImageResId())),
                answer.getAsset(), questionId);

        // A format with more specifiers than the one argument throws
        // MissingFormatArgumentException.
        String formattedAnswer = String.format(answerFormat, answer.getText());
        BaseModuleRenderer.setOrGone((TextView)(v.findViewById(getAnswerTextResId())), formattedAnswer);

        parent.addView(v);

        return v;
    }

    /**
     * Called only when the view carries no holder or its holder was collected; the result is then
     * cached on the view.
     */
    public abstract QuestionViewHolder getViewHolder(View view);
    /**
     * Called when a module is newly bound, when the question's answered index differs from the
     * holder's, and from the deferred runnable.
     */
    public abstract void updateAnswers(final QuestionViewHolder vh, Question question,
            final com.brilavex.teleport.sdk.presentation.Module module);

}
