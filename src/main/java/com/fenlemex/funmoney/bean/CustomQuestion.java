package com.fenlemex.funmoney.bean;

import java.util.List;

/**
 * A survey step's own question: its text, its type ("radio", "tree" or free input) and its answers.
 */
public class CustomQuestion {

    private String content;
    private String type;
    public List<Custom_answer> custom_answer;

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public static class Custom_answer {

        private String id;
        private String questionId;
        private String content;

        public String getId() {
            return id;
        }

        public String getQuestionId() {
            return questionId;
        }

        public String getContent() {
            return content;
        }
    }
}
