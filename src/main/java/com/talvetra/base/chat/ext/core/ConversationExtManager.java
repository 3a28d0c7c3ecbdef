/*
 * Keeps one lazily created registry of chat extensions together with the session currently being
 * viewed. The private constructor registers eight default extension classes by reflection, in a
 * fixed order that the list keeps. getConversationExts hands out a filtered copy of that list.
 * destroy empties and drops the instance, so the next getInstance builds a fresh registry with the
 * defaults again.
 */
package com.talvetra.base.chat.ext.core;

import com.talvetra.base.chat.ext.CallExt;
import com.talvetra.base.chat.ext.CardExt;
import com.talvetra.base.chat.ext.CloudExt;
import com.talvetra.base.chat.ext.DeleteExt;
import com.talvetra.base.chat.ext.FileExt;
import com.talvetra.base.chat.ext.FilmExt;
import com.talvetra.base.chat.ext.ImageExt;
import com.talvetra.base.chat.ext.ShootExt;
import com.talvetra.net.http.response.SessionListResponse;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConversationExtManager {

    private static ConversationExtManager instance;
    private List<ConversationExt> exts = new ArrayList<>();
    /**
     * Holds whatever setSession last stored; the registry itself never reads it.
     */
    private SessionListResponse session;

    public SessionListResponse getSession() {
        return session;
    }

    public void setSession(SessionListResponse session) {
        this.session = session;
    }

    /**
     * After destroy, any reference still held to the old object has a null exts list, so callers
     * must call getInstance again instead of reusing it.
     */
    public void destroy() {
        exts.clear();
        instance = null;
        exts = null;
        session = null;
    }

    private ConversationExtManager() {
        registerDefaultExts();
    }


    /**
     * Only instance creation is synchronized; register, unregister and list reads on the instance
     * are not.
     */
    public synchronized static ConversationExtManager getInstance() {
        if (instance == null)
            instance = new ConversationExtManager();
        return instance;
    }

    /**
     * The registration order here becomes the order of getConversationExts' result.
     */
    private void registerDefaultExts() {
        registerExt(ImageExt.class);
        registerExt(ShootExt.class);
        registerExt(FilmExt.class);
        registerExt(CallExt.class);
        registerExt(CardExt.class);
        registerExt(FileExt.class);
        registerExt(DeleteExt.class);
        registerExt(CloudExt.class);
    }

    /**
     * Needs a public no-argument constructor. If the constructor is missing or throws, the stack
     * trace is printed and the class is skipped without notice. Registering the same class twice
     * adds two instances.
     */
    public void registerExt(Class<? extends ConversationExt> clazz) {
        try {
            Constructor<? extends ConversationExt> extCon = clazz.getConstructor();
            ConversationExt ext = extCon.newInstance();
            exts.add(ext);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Matches by exact class name, so every instance of that class is removed but subclasses stay.
     * iterator.remove is what allows deleting while looping.
     */
    public void unregisterExt(Class<? extends ConversationExt> clazz) {
        String clsName = clazz.getName();
        Iterator<ConversationExt> iterator = exts.iterator();
        while (iterator.hasNext()) {
            Class<? extends ConversationExt> cls = iterator.next().getClass();
            String extClsName = cls.getName();
            if (extClsName.equals(clsName)) {
                iterator.remove();
            }
        }

    }

    /**
     * Returns a new list on each call, in registration order, leaving out every extension whose
     * filter() returns true. Changing the returned list does not touch the registry.
     */
    public List<ConversationExt> getConversationExts() {
        List<ConversationExt> actualList = new ArrayList<>();
        for (ConversationExt ext : exts) {
            if (!ext.filter()) {
                actualList.add(ext);
            }
        }

        return actualList;
    }

}
