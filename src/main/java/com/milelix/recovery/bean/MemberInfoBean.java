/*
 * Holds a member's score and phone; score is a double here, unlike the int score of
 * ScoreOrderResultBean.
 */
package com.milelix.recovery.bean;

public class MemberInfoBean {

    private double score;
    private String phone;

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
