/*
 * Holds a score order result: the order number, the score as an int and date_time as a plain
 * string, which nothing here parses or checks.
 */
package com.milelix.recovery.bean;

public class ScoreOrderResultBean {

    private String order_no;
    private int score;
    private String date_time;

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }
}
