/*
 * Bundles one evaluation, the evaluating user's avatar URL and a Reply, so they travel as one
 * object.
 */
package com.bellerel.fastorder.Entity.Evaluate;

public class EvaluateDto {

    private Evaluate evaluate ; //评论

    private String logoUrl ; //用户头像

    private Reply reply ;

    public Reply getReply() {
        return reply;
    }

    /**
     * Returns this so calls can be chained, unlike the other setters, which return void.
     */
    public EvaluateDto setReply(Reply reply) {
        this.reply = reply;
        return this;
    }

    public Evaluate getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(Evaluate evaluate) {
        this.evaluate = evaluate;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
