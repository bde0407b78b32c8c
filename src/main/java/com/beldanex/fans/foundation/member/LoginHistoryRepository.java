/*
 * Keeps a login history in the storage service as a list of JSON strings stored under one fixed
 * name and domain. Each public change loads the whole list, edits it in memory and writes the
 * whole list back through writeItems. Entries are matched by the user identifier of their User,
 * and null entries or identifiers are skipped rather than matched. addItem first drops an existing
 * entry for the same identifier, so re-adding a user moves that user to the end instead of
 * duplicating it. removeItem and updateUser write only when something changed.
 */
package com.beldanex.fans.foundation.member;

import com.alibaba.fastjson.JSONObject;
import com.beldanex.fans.foundation.logger.LogManager;
import com.beldanex.fans.foundation.logger.Logger;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.member.LoginHistoryItem;
import com.beldanex.fans.framework.service.member.User;
import com.beldanex.fans.framework.service.storage.StorageService;

import java.util.Iterator;
import java.util.LinkedList;

public class LoginHistoryRepository {
    private static final Logger logger = LogManager.getLogger(LoginHistoryRepository.class);

    /**
     * Looked up once when the repository is built and may be null if no storage service is
     * registered.
     */
    StorageService storageService;
    private static final String fileName = "LoginHistory";
    private static final String domain = "User";

    public LoginHistoryRepository() {
        storageService = (StorageService) MicroContextFactory.getInstance().findService(MicroServiceType.STORAGE);
    }

    public LinkedList<LoginHistoryItem> loadAllItems() {
        LinkedList<LoginHistoryItem> item_list = new LinkedList<LoginHistoryItem>();

        // A null service is only logged: the read below then throws, the exception is caught and
        // an empty list is returned.
        if (storageService == null)
            logger.error("StorageService is null!");

        try {
            LinkedList<String> string_list = (LinkedList<String>) storageService.readObject(fileName, domain);

            for (String string : string_list) {
                JSONObject obj = JSONObject.parseObject(string);
                // break rather than continue: the first entry that fails to parse ends the read,
                // so later entries are left out of the result and of any list written back from
                // it.
                if (obj == null) {
                    break;
                }

                LoginHistoryItem item = LoginHistoryItem.parseJsonObject(obj);
                if (item == null) {
                    break;
                }

                item_list.add(item);
            }
        }
        catch (Exception e) {
            // Any failure, including an unexpected stored type or a null read, still returns the
            // items parsed before it.
            logger.info(e.toString());
        }

        return item_list;

    }

    public void removeAllItems() {
        writeItems(new LinkedList<LoginHistoryItem>());
    }

    public boolean addItem(LoginHistoryItem item) {
        LinkedList<LoginHistoryItem> item_list = loadAllItems();
        // Requires item.getUser() to be non-null; otherwise the exception reaches the caller.
        // Example: stored [A, B], adding a new A gives [B, A].
        removeItem(item_list, item.getUser().getUserIdentifier());
        item_list.add(item);
        return writeItems(item_list);
    }

    public boolean removeItem(String user_identifier) {
        LinkedList<LoginHistoryItem> item_list = loadAllItems();

        boolean deleted = removeItem(item_list, user_identifier);

        // The write result is not checked, so true means an entry was found, not that storage was
        // updated.
        if (deleted) {
            writeItems(item_list);
        }

        return deleted;
    }

    public boolean updateUser(User user) {
        LinkedList<LoginHistoryItem> item_list = loadAllItems();
        if (item_list == null) {
            return false;
        }

        boolean modified = false;

        for (LoginHistoryItem item : item_list) {
            if (item == null
                    || item.getUser() == null
                    || item.getUser().getUserIdentifier() == null) {
                continue;
            }

            // Requires a non-null user; only the first matching entry is replaced.
            if (item.getUser().getUserIdentifier().equals(user.getUserIdentifier())) {
                item.setUser(user);
                modified = true;
                break;
            }
        }

        if (modified) {
            writeItems(item_list);
        }

        return modified;
    }

    /**
     * All items are serialised before the single write, so an exception from a null item or a null
     * service leaves storage unchanged and returns false.
     */
    private boolean writeItems(LinkedList<LoginHistoryItem> items) {
        LinkedList<String> string_list = new LinkedList<String>();
        try {
            for (LoginHistoryItem item : items) {
                string_list.add(item.getJsonObject().toJSONString());
            }
            storageService.write(string_list, fileName, domain);
            return true;
        }
        catch (Exception e) {
            logger.error(e.toString());
            return false;
        }
    }

    /**
     * Removes only the first entry whose identifier matches; returns false for a null identifier
     * or no match.
     */
    private boolean removeItem(LinkedList<LoginHistoryItem> item_list, String user_identifier) {
        if (user_identifier == null) {
            return false;
        }

        Iterator<LoginHistoryItem> iter = item_list.iterator();
        while (iter.hasNext()) {
            LoginHistoryItem item = iter.next();
            if (item == null
                    || item.getUser() == null
                    || item.getUser().getUserIdentifier() == null) {
                continue;
            }

            if (item.getUser().getUserIdentifier().equals(user_identifier)) {
                iter.remove();
                return true;
            }
        }
        return false;
    }
}
