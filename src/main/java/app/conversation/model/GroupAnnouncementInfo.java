/*
 * Holds one group announcement and resolves its publisher lazily. getPublisher answers from
 * UserInfoCache when it can. Otherwise it hands out a placeholder UserInfo2 that carries only the
 * publisher id. When online, it also requests the user's info once, and PublisherInfoCallback
 * later replaces publisherInfo from the cache. The setters let a caller fill the inherited fields
 * after using the no-argument constructor.
 */
package app.conversation.model;

import app.im.conversation.AccountManager;
import app.im.conversation.cache.UserInfoCache;
import app.im.conversation.net.request.UserInfoRequest2;
import app.im.conversation.util.CallbackUtil;

import cn.jpush.im.android.api.model.GroupAnnouncement;
import cn.jpush.im.android.api.model.UserInfo;

public class GroupAnnouncementInfo
    extends GroupAnnouncement
{
    public GroupAnnouncementInfo()
    {}

    public GroupAnnouncementInfo(long groupId, int id, String text, long publisherId, long ctime)
    {
        this.groupID = groupId;
        this.announceID = id;
        this.text = text;
        this.publisher = publisherId;
        this.ctime = ctime;
    }

    public final long getPublisherId()
    {
        return publisher;
    }

    public final void setAnnounceId(int id)
    {
        this.announceID = id;
    }

    public final void setPublisherId(long id)
    {
        this.publisher = id;
    }

    public final void setText(String text)
    {
        this.text = text;
    }

    public final void setTop(boolean top)
    {
        this.isTop = top;
    }

    public final UserInfo getPublisherInfo()
    {
        return publisherInfo;
    }

    public final void setCtime(long l)
    {
        this.ctime = l;
    }

    public final void setTopTime(long t)
    {
        this.topTime = t;
    }

    public final void setGroupId(long id)
    {
        this.groupID = id;
    }

    @Override
    public UserInfo getPublisher()
    {
        // When this check fails, no publisher is returned at all, not even a placeholder.
        if (!CallbackUtil.isEnabled(strings, null)) {
            return null;
        } else if (publisher == 0L) {

            // Publisher id 0 gets a single placeholder with user id 0, created on the first call
            // and reused afterwards.
            if (publisherInfo == null) {
                publisherInfo = new UserInfo2();
                publisherInfo.setUserId(0L);
            }

            return publisherInfo;
        } else {

            UserInfo2 result = UserInfoCache.getInstance().getUser(publisher);

            // A cache hit is returned without being stored in publisherInfo, so later calls
            // consult the cache again.
            if (result != null) {
                return result;
            } else if (publisherInfo == null) {

                UserInfo2 temp = new UserInfo2();
                temp.setUserId(publisher);

                // offline: hand out a placeholder without caching or requesting it
                if (!AccountManager.isOnline()) {
                    result = temp;
                    return result;
                }

                // Storing the placeholder before the request means later cache misses return it
                // and send no further request.
                publisherInfo = temp;
                UserInfoRequest2 request = new UserInfoRequest2(publisher,
                        new PublisherInfoCallback(this), true, false, true);
                request.execute();
            }

            result = publisherInfo;
            return result;
        }
    }

    /**
     * Bound to the user_info field by the binding annotations. It is filled either by
     * getPublisher's placeholder or by PublisherInfoCallback.
     */
    @app.im.format.bind.field.annotation.Exposed
    @app.im.format.bind.field.annotation.FieldName("user_info")
    protected UserInfo2 publisherInfo;

    /**
     * Used as the log tag by PublisherInfoCallback.
     */
    static final String className = GroupAnnouncementInfo.class.getSimpleName();

    private static final String strings;

    static {
        // XOR-unmask the stored string
        String a = "";
        char []buffer = a.toCharArray();

        for (int i = 0; i < buffer.length; i++) {
            char t = buffer[i];
            switch (i % 5) {
                case 0:
                    t ^= 49;
                    break;
                case 1:
                    t ^= 59;
                    break;
                case 2:
                    t ^= 99;
                    break;
                case 3:
                    t ^= 62;
                    break;
                default:
                    t ^= 122;
                    break;
            }

            buffer[i] = t;
        }

        strings = new String(buffer).intern();
    }
}
