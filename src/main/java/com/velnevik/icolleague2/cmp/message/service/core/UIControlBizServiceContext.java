/*
 * Lazily created singleton that builds one instance of each of five messaging services on first
 * request. It hands out those same instances on every later call, so all screens share the
 * services' state.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import com.velnevik.icolleague2.cmp.message.service.impl.ChatControlBizService;
import com.velnevik.icolleague2.cmp.message.service.impl.ChatRoomControlBizService;
import com.velnevik.icolleague2.cmp.message.service.impl.DiscussControlBizService;
import com.velnevik.icolleague2.cmp.message.service.impl.GroupControlBizService;
import com.velnevik.icolleague2.cmp.message.service.impl.MessageManagerService;

/**
 * 界面业务服务上下文：hands the screens the local and network services of the messaging engine.
 */
public class UIControlBizServiceContext {
    private static UIControlBizServiceContext instance;

    /**
     * These fields are initialized during the first getInstance call, inside its lock, so creating
     * the context also creates every service at once.
     */
    private final ChatRoomControlBizService chatRoomControlBizService = new ChatRoomControlBizService();
    private final GroupControlBizService groupControlBizService = new GroupControlBizService();
    private final DiscussControlBizService discussControlBizService = new DiscussControlBizService();
    private final ChatControlBizService chatControlBizService = new ChatControlBizService();
    private final MessageManagerService messageManagerService = new MessageManagerService();

    private UIControlBizServiceContext() {
    }

    /**
     * Synchronized so that two threads calling it first at the same time cannot create two
     * contexts, and with them two sets of services.
     */
    public static synchronized UIControlBizServiceContext getInstance() {
        if (instance == null) {
            instance = new UIControlBizServiceContext();
        }
        return instance;
    }

    /**
     * Each getter returns the shared instance, not a new one.
     */
    public ChatRoomControlBizService getChatRoomControlBizService() {
        return chatRoomControlBizService;
    }

    public GroupControlBizService getGroupControlBizService() {
        return groupControlBizService;
    }

    public DiscussControlBizService getDiscussControlBizService() {
        return discussControlBizService;
    }

    public ChatControlBizService getChatControlBizService() {
        return chatControlBizService;
    }

    public MessageManagerService getMessageManagerService() {
        return messageManagerService;
    }
}
