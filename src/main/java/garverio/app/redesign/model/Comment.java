/*
 * Holds one comment's id, text, author name, date string and like and dislike counts, set once in
 * the constructor and read back through getters, with no setters.
 */
package garverio.app.redesign.model;

/**
 * One comment as shown by CommentsAdapter.
 */
public class Comment {
    private long id;
    private String commentText;
    private String userName;
    private String date;
    private int likes;
    private int dislikes;
    private String imageUrl;

    /**
     * Every value is stored exactly as passed, without checks, so a null text or name reaches the
     * reader unchanged.
     */
    public Comment(long id, String commentText, String userName, String date, int likes, int dislikes, String imageUrl) {
        this.id = id;
        this.commentText = commentText;
        this.userName = userName;
        this.date = date;
        this.likes = likes;
        this.dislikes = dislikes;
        this.imageUrl = imageUrl;
    }

    public long getId() {
        return id;
    }

    public String getCommentText() {
        return commentText;
    }

    public String getUserName() {
        return userName;
    }

    public String getDate() {
        return date;
    }

    public int getLikes() {
        return likes;
    }

    public int getDislikes() {
        return dislikes;
    }
}
