/*
 * Pairs a review id with its reason text; both are stored and returned unchanged, and unset values
 * read as null.
 */
package com.eltanor.model;

public class Review_list_model {

    String review_id,review_reason;

    public String getReview_id() {
        return review_id;
    }

    public void setReview_id(String review_id) {
        this.review_id = review_id;
    }

    public String getReview_reason() {
        return review_reason;
    }

    public void setReview_reason(String review_reason) {
        this.review_reason = review_reason;
    }
}
