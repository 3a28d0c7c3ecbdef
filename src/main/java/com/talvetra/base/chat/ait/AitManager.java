package com.talvetra.base.chat.ait;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the @mentions of the chat input in step with its text. Typing "@" asks for a member
 * (unless long-click append is on); the picked member's name is inserted after the "@"; edits move
 * the mentions, an edit inside one drops it, and a backspace into one deletes the whole mention.
 * The input feeds every text change in through the TextWatcher methods.
 */
public class AitManager implements TextWatcher {

    private final List<AitBlock> blocks = new ArrayList<>();
    private AitTextChangeListener listener;
    private boolean ignoreTextChange;
    private boolean longClickAppend;
    /**
     * Cursor position after the last change.
     */
    private int curPos;
    private int changeStart;
    private int changeBefore;
    private int changeCount;

    /**
     * The context is not kept; the member picker is opened by the listener.
     */
    public AitManager(Context context) {
    }

    public void setTextChangeListener(AitTextChangeListener listener) {
        this.listener = listener;
    }

    /**
     * While on, a typed "@" does not ask for a member (text is being put in by the app).
     */
    public void setLongClickAppend(boolean longClickAppend) {
        this.longClickAppend = longClickAppend;
    }

    /**
     * The mentioned members, in the order they were added.
     */
    public List<AitBlock> getAitTeamMember() {
        return blocks;
    }

    public void reset() {
        blocks.clear();
        ignoreTextChange = false;
        curPos = 0;
    }

    /**
     * The member picked for the "@" just before the cursor: inserts "nickname " after it and
     * records the mention. A member already mentioned is not added twice; the listener is told
     * instead.
     */
    public void insertPickedMember(String userId, String nickname) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (findBlock(userId) != null) {
            if (listener != null) {
                listener.onSameAitMember();
            }
            return;
        }
        String name = nickname == null ? "" : nickname;
        String content = name + " ";
        int start = curPos;
        if (listener != null) {
            ignoreTextChange = true;
            listener.onTextAdd(content, start, content.length());
            ignoreTextChange = false;
        }
        shift(start, content.length());
        curPos = start + content.length();
        addAitTeamMember(userId, name, 0, Math.max(0, start - 1));
    }

    /**
     * Records a mention already in the text, its "@" at start.
     */
    public void addAitTeamMember(String userId, String nickname, int aitType, int start) {
        AitBlock block = findBlock(userId);
        if (block == null) {
            block = new AitBlock(userId, nickname, aitType);
            blocks.add(block);
        }
        block.segments.add(new AitBlock.AitSegment(start, start + block.getText().length()));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        changeStart = start;
        changeBefore = before;
        changeCount = count;
    }

    @Override
    public void afterTextChanged(Editable s) {
        int start = changeStart;
        int before = changeBefore;
        int count = changeCount;
        curPos = start + count;
        if (ignoreTextChange) {
            return;
        }
        if (before == 1 && count == 0) {
            AitBlock.AitSegment segment = segmentContaining(start);
            if (segment != null) {
                deleteMention(segment);
                return;
            }
        }
        int end = start + before;
        Iterator<AitBlock> blockIterator = blocks.iterator();
        while (blockIterator.hasNext()) {
            AitBlock block = blockIterator.next();
            Iterator<AitBlock.AitSegment> iterator = block.segments.iterator();
            while (iterator.hasNext()) {
                AitBlock.AitSegment segment = iterator.next();
                boolean broken = before > 0
                        ? segment.start < end && segment.end > start
                        : segment.start < start && segment.end > start;
                if (broken) {
                    iterator.remove();
                } else if (segment.start >= end) {
                    segment.start += count - before;
                    segment.end += count - before;
                }
            }
            if (block.segments.isEmpty()) {
                blockIterator.remove();
            }
        }
        if (!longClickAppend && before == 0 && count == 1 && start < s.length() && s.charAt(start) == '@') {
            if (listener != null) {
                listener.openSelectMentionPerson();
            }
        }
    }

    /**
     * One character of the mention was deleted: the rest of it goes too, and the later mentions
     * move back by the mention's full length.
     */
    private void deleteMention(AitBlock.AitSegment segment) {
        int length = segment.end - segment.start;
        removeSegment(segment);
        shift(segment.end, -length);
        if (listener != null) {
            ignoreTextChange = true;
            listener.onTextDelete(segment.start, length);
            ignoreTextChange = false;
        }
        curPos = segment.start;
    }

    private AitBlock findBlock(String userId) {
        for (AitBlock block : blocks) {
            if (TextUtils.equals(block.userid, userId)) {
                return block;
            }
        }
        return null;
    }

    private AitBlock.AitSegment segmentContaining(int position) {
        for (AitBlock block : blocks) {
            for (AitBlock.AitSegment segment : block.segments) {
                if (segment.start <= position && position < segment.end) {
                    return segment;
                }
            }
        }
        return null;
    }

    private void removeSegment(AitBlock.AitSegment target) {
        Iterator<AitBlock> blockIterator = blocks.iterator();
        while (blockIterator.hasNext()) {
            AitBlock block = blockIterator.next();
            if (block.segments.remove(target) && block.segments.isEmpty()) {
                blockIterator.remove();
            }
        }
    }

    /**
     * Moves every mention starting at or after from by delta.
     */
    private void shift(int from, int delta) {
        for (AitBlock block : blocks) {
            for (AitBlock.AitSegment segment : block.segments) {
                if (segment.start >= from) {
                    segment.start += delta;
                    segment.end += delta;
                }
            }
        }
    }
}
