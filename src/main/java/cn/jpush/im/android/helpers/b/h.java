/*
 * Turns a list of incoming ae records into prompt messages in local conversations. The overriding
 * a(String, List, int) collects each record's g() id into userIds. The later a(List,
 * BasicCallback) asks o.a for the user info of every collected id, groups the records by
 * conversation key, and hands each group to dispatchMessages, which builds one PromptContent
 * message per record. The id-collecting call has to come first, because the info request and its
 * size check use whatever userIds holds. With batch off, a check on the first record can end the
 * work early, and messages are handed on one by one instead of as one OfflineMessageEvent per
 * conversation.
 */
package cn.jpush.im.android.helpers.b;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.c.b.g.ae;
import cn.jpush.im.android.d.b_2;
import cn.jpush.im.android.d.k;
import cn.jpush.im.android.e.j;
import cn.jpush.im.android.e.o;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class h extends b {
    private static final String TAG;
    /**
     * Five entries, filled in by the first static block; index 3 is appended to sender ids when
     * building group keys, and index 2 to the prompt text.
     */
    private static final String[] strs;
    // Strings used by the user info callback, decoded with their own key.
    private static final String[] callbackStrs;
    /**
     * Set at construction: true posts one OfflineMessageEvent per conversation, false hands each
     * message on individually and enables the early check in a(List, BasicCallback).
     */
    private boolean batch;
    /**
     * Insertion-ordered and duplicate-free, so two records from the same sender add one id; its
     * size is what the user info reply must match. Nothing here clears it, so ids from earlier
     * calls stay in it.
     */
    private Set<Long> userIds;

    public h(boolean batch) {
        this.userIds = new LinkedHashSet<>();
        this.batch = batch;
    }

    /**
     * Ignores key and code and only records each item's g() value; repeated ids collapse in the
     * set.
     */
    @Override
    protected final void a(String key, List<ae> list, int code) {
        Iterator<ae> iterator = list.iterator();

        while (iterator.hasNext()) {
            ae item = iterator.next();
            this.userIds.add(item.g());
        }

    }

    /**
     * Reads list.get(0) when batch is false, so the list must not be empty then. If d.a().a(0L,
     * ...) accepts the first record's c() value, it logs, reports code 0 and builds nothing;
     * otherwise the reply from o.a drives the rest.
     */
    @Override
    protected final void a(final List<ae> list, final BasicCallback callback) {
        if (!this.batch && cn.jpush.im.android.d.d.a().a(0L, list.get(0).c())) {
            j.d(TAG, strs[4] + list.get(0).c());
            cn.jpush.im.android.e.d.a(callback, 0, strs[0]);
        } else {
            o.a(this.userIds, new GetUserInfoListCallback() {
                @Override
                public final void gotResult(int responseCode, String responseMessage, List<UserInfo> userInfos) {
                    // Success needs a non-null list with exactly one UserInfo per collected id;
                    // with 3 ids and 2 infos nothing is dispatched and the callback gets 871105.
                    if (userInfos != null && (userInfos == null || userInfos.size() == h.this.userIds.size())) {
                        // Group the messages by conversation key before dispatching them.
                        Map<String, List<ae>> groups = new HashMap<>();
                        Iterator<ae> iterator = list.iterator();

                        while (iterator.hasNext()) {
                            ae item = iterator.next();
                            String key;
                            // Records whose v() is 0 are keyed by sender g() plus strs[3]; others
                            // by v() alone. For example g()=42, v()=0 gives "42" followed by
                            // strs[3], while v()=7 gives "7", so records sharing a v() value share
                            // a group whatever their sender.
                            if (item.v() == 0L) {
                                key = item.g() + strs[3];
                            } else {
                                key = "" + item.v();
                            }

                            // Fetches or starts the group list; putting it back each time is what
                            // stores a newly created list.
                            List<ae> group = groups.get(key);
                            if (group == null) {
                                group = new ArrayList<>();
                            }

                            group.add(item);
                            groups.put(key, group);
                        }

                        // HashMap iteration order is unspecified, so groups are dispatched in no
                        // fixed order.
                        Iterator<Entry<String, List<ae>>> entries = groups.entrySet().iterator();

                        while (entries.hasNext()) {
                            Entry<String, List<ae>> entry = entries.next();
                            h.this.dispatchMessages(entry.getKey(), entry.getValue());
                            // Each group goes to d.a().b(0L, ...) only after dispatchMessages has
                            // built its messages.
                            cn.jpush.im.android.d.d.a().b(0L, (Collection) entry.getValue());
                        }

                        // Code 0 is reported once, after every group has been handled.
                        cn.jpush.im.android.e.d.a(callback, 0, callbackStrs[0]);
                    } else {
                        cn.jpush.im.android.e.d.a(callback, 871105, callbackStrs[1]);
                    }
                }
            });
        }

    }

    /**
     * Finds the conversation from the key. When the split yields more than one piece, the first
     * piece is parsed as a user id and the conversation is looked up by that user's name and app
     * key; a single piece is parsed as the conversation id. If the user or conversation is not
     * found, the group produces no messages.
     */
    private void dispatchMessages(String key, List<ae> list) {
        String[] parts = key.split("");
        cn.jpush.im.android.b.c conversation = null;
        cn.jpush.im.android.b.h sender = null;
        if (parts.length > 1) {
            sender = k.a().a(Long.parseLong(parts[0]));
            if (sender != null) {
                conversation = b_2.a().a(sender.getUserName(), sender.getAppKey());
            }
        } else {
            conversation = b_2.a().a(Long.parseLong(parts[0]));
        }

        if (conversation != null) {
            List<Message> messages = new ArrayList<>();
            Iterator<ae> iterator = list.iterator();

            while (iterator.hasNext()) {
                ae item = iterator.next();
                j.f(TAG, strs[1] + item.c());
                cn.jpush.im.android.b.h user;
                // With a per-user key the sender found above covers every record; with a
                // conversation-id key each record's own g() is looked up.
                if (parts.length <= 1) {
                    user = k.a().a(item.g());
                } else {
                    user = sender;
                }

                String displayName = null;
                String userName = null;
                String appKey = null;
                // A missing user leaves all three values null, and the message is still built.
                if (user != null) {
                    displayName = user.getDisplayName();
                    userName = user.getUserName();
                    appKey = user.getAppKey();
                }

                // Creates the message in the found conversation with the app_rprbs prompt type,
                // passing the record's x() and c() values.
                Message message = conversation.a(new PromptContent(displayName + strs[2], PromptContent.PromptType.app_rprbs), "", userName, appKey, item.x(), item.c(), "");

                // Non-batch mode hands each message to a_2 at once, so messages stays empty and no
                // event is posted below.
                if (!this.batch) {
                    cn.jpush.im.android.common.a_2.a();
                    cn.jpush.im.android.common.a_2.a(0, strs[0], message);
                } else {
                    messages.add(message);
                }
            }

            // Only batch mode reaches this with messages, posting one OfflineMessageEvent for the
            // whole conversation.
            if (!messages.isEmpty()) {
                EventBus.getDefault().post(new OfflineMessageEvent(conversation, messages));
            }
        }

    }

    /**
     * True only for 999.
     */
    static boolean isCode999(int code) {
        return code == 999;
    }

    // Decodes the obfuscated string table.
    static {
        TAG = "";
        String[] decoded = new String[5];
        String encoded = "";
        // stage counts finished strings and index is the slot for the next one; each finished
        // string advances both, and the fifth one publishes the array to strs.
        int stage = -1;
        int index = 0;

        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            boolean decoding = length <= 1;

            while (true) {
                if (decoding) {
                    int keyPos = pos;
                    while (true) {
                        char ch = chars[pos];
                        int key;
                        // Each char is XORed with one of five fixed keys, chosen by its position
                        // modulo 5.
                        switch (keyPos % 5) {
                            case 0:
                                key = 82;
                                break;
                            case 1:
                                key = 22;
                                break;
                            case 2:
                                key = 83;
                                break;
                            case 3:
                                key = 92;
                                break;
                            default:
                                key = 12;
                                break;
                        }

                        chars[pos] = (char) (ch ^ key);
                        keyPos++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }

                    pos = keyPos;
                    decoding = false;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (stage) {
                        case 0:
                            decoded[index] = value;
                            encoded = "";
                            index = 2;
                            stage = 1;
                            break;
                        case 1:
                            decoded[index] = value;
                            encoded = "";
                            stage = 2;
                            index = 3;
                            break;
                        case 2:
                            decoded[index] = value;
                            index = 4;
                            encoded = "";
                            stage = 3;
                            break;
                        case 3:
                            decoded[index] = value;
                            strs = decoded;
                            break outer;
                        default:
                            decoded[index] = value;
                            encoded = "";
                            stage = 0;
                            index = 1;
                            break;
                    }
                    break;
                }
                decoding = true;
            }
        }
    }

    // Decodes the callback string table.
    static {
        // Same scheme as the block above, with its own five keys and two slots; the first finished
        // string goes to slot 0, the second to slot 1, and then the array becomes callbackStrs.
        String[] decoded = new String[2];
        String encoded = "";
        int stage = -1;
        int index = 0;

        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            boolean decoding = length <= 1;

            while (true) {
                if (decoding) {
                    int keyPos = pos;
                    while (true) {
                        char ch = chars[pos];
                        int key;
                        switch (keyPos % 5) {
                            case 0:
                                key = 72;
                                break;
                            case 1:
                                key = 116;
                                break;
                            case 2:
                                key = 82;
                                break;
                            case 3:
                                key = 59;
                                break;
                            default:
                                key = 48;
                                break;
                        }

                        chars[pos] = (char) (ch ^ key);
                        keyPos++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }

                    pos = keyPos;
                    decoding = false;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    if (stage != 0) {
                        decoded[index] = value;
                        encoded = "";
                        index = 1;
                        stage = 0;
                        break;
                    }
                    decoded[index] = value;
                    callbackStrs = decoded;
                    break outer;
                }
                decoding = true;
            }
        }
    }
}
