package com.talvetra.base.chat.ait;

import java.util.ArrayList;
import java.util.List;

/**
 * One mentioned member and where the mention text "@nickname " sits in the input. Drafts store
 * the list of blocks as JSON.
 */
public class AitBlock {

    public String userid;
    public String nickname;
    public int aitType;
    public List<AitSegment> segments = new ArrayList<>();

    public AitBlock() {
    }

    public AitBlock(String userid, String nickname, int aitType) {
        this.userid = userid;
        this.nickname = nickname;
        this.aitType = aitType;
    }

    /**
     * The text that mentions this member.
     */
    public String getText() {
        return "@" + (nickname == null ? "" : nickname) + " ";
    }

    /**
     * A mention's character range in the input: start is the "@", end is exclusive.
     */
    public static class AitSegment {
        public int start;
        public int end;

        public AitSegment() {
        }

        public AitSegment(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }
}
