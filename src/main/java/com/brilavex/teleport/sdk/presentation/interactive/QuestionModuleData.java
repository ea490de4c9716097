/*
 * Adapts a Question to ModuleData, taking the asset and title from the question, supplying no HTML
 * body, and exposing the question itself for the question renderers.
 */
package com.brilavex.teleport.sdk.presentation.interactive;

import com.brilavex.teleport.sdk.presentation.ModuleData;

public class QuestionModuleData implements ModuleData {
    private Question question;

    public QuestionModuleData(Question question) {
        this.question = question;
    }

    @Override
    public String getAsset() {
        return question.getAsset();
    }

    @Override
    public String getTitle() {
        return question.getTitle();
    }

    @Override
    public String getHtmlBody() {
        return null;
    }

    public Question getQuestion() {
        return question;
    }
}
