/*
 * Each nested class is a plain holder made through its static create method: one per outcome of a
 * send, a pull or a local load. Subscribers pick events by class, so the type alone says what
 * happened, and PullFailedEvent carries nothing else. create stores the given references as they
 * are, so a send event's info is the very object that was passed in.
 */
package com.baidu.diting.feedback;

import java.util.List;

/**
 * Events FeedbackChatManager posts on the global bus for the chat view.
 */
public class FeedbackEvent {

    public static class SendFailedEvent {
        public FeedbackMessageReplyInfo info;
        public ErrorInfo error;

        public static SendFailedEvent create(FeedbackMessageReplyInfo info, ErrorInfo error) {
            SendFailedEvent event = new SendFailedEvent();
            event.info = info;
            event.error = error;
            return event;
        }
    }

    public static class SendSuccessedEvent {
        public FeedbackMessageReplyInfo info;

        public static SendSuccessedEvent create(FeedbackMessageReplyInfo info) {
            SendSuccessedEvent event = new SendSuccessedEvent();
            event.info = info;
            return event;
        }
    }

    public static class PullFailedEvent {
        public static PullFailedEvent create() {
            return new PullFailedEvent();
        }
    }

    public static class PullSuccessedEvent {
        /**
         * May be null or empty; the chat view checks both before appending.
         */
        public List<FeedbackMessageReplyInfo> replies;

        public static PullSuccessedEvent create(List<FeedbackMessageReplyInfo> replies) {
            PullSuccessedEvent event = new PullSuccessedEvent();
            event.replies = replies;
            return event;
        }
    }

    public static class LocalDataEvent {
        public List<FeedbackMessageReplyInfo> messages;

        public static LocalDataEvent create(List<FeedbackMessageReplyInfo> messages) {
            LocalDataEvent event = new LocalDataEvent();
            event.messages = messages;
            return event;
        }
    }
}
