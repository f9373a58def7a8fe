package com.fenlemex.funmoney.bean;

import java.util.List;

/**
 * A survey step's profile question: its intro, its type ("text" for free input, else a single
 * choice) and its options.
 */
public class DirectionalCrowdData {

    private String id;
    private String intro;
    private String type;
    public List<Data> data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIntro() {
        return intro;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public class Data {

        private String id;
        private String text;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
