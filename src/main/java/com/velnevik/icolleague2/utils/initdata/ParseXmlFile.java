/*
 * Reads the app's XML configuration with dom4j. It turns sections of that configuration into beans
 * and lists, into cached key-value entries, and into fields on the InitConfig and ServerConfig
 * singletons. Most methods open init-android.xml on their own, prefer the copy in the app's files
 * directory over the bundled asset, and pass the stream through JQEncrypt.deccriptInputStream when
 * AppManagerUtil.isICInitFileEncript is true. Each then parses the whole document and reads one
 * section. The version checkers compare a cached copy's root version attribute with the bundled
 * asset's and delete the cached copy when AppManagerUtil.needUpdate says so; checkXmlVersion then
 * copies the asset back and reruns parseXml. Exceptions are caught inside each method, so callers
 * get initial values, empty lists or null instead of errors.
 */
package com.velnevik.icolleague2.utils.initdata;

import android.content.Context;
import android.text.TextUtils;

import com.velnevik.bean.BannerBean;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.cmp.email.ICMainConfigBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Holds no fields, so nothing is cached between calls: every method rereads and reparses its file,
 * and a caller that needs several sections pays for one full parse per method.
 */
public class ParseXmlFile {

    /** 解析pin.xml中的PIN码配置 */
    public void parsePINXML(Context context) {
        // Reads only the bundled pin.xml asset. It never looks at a files-directory copy and never
        // applies the decryption wrapper used for init-android.xml.
        SAXReader reader = new SAXReader();
        try {
            InputStream is = context.getResources().getAssets().open("pin.xml");

            Document document = reader.read(is);
            Element root = document.getRootElement();

            // Everything below, including the appstorePage items, is read only when the root has a
            // launch-open-pin child. Without that child the method writes nothing to the cache.
            Element element = root.element("launch-open-pin");
            if (element != null) {
                String time = element.attributeValue("defaultTime");
                // The open flag is saved as written, which is null when the attribute is absent,
                // before defaultTime is examined.
                CacheUtil.getInstance().saveAppDataUnClear("ic-launch-open-pin-open", element.attributeValue("open"));
                if (!TextUtils.isEmpty(time)) {
                    // 默认时间换算为分钟
                    int min = 2;
                    // The suffixes are tested in this order. A number that does not parse, such as
                    // "1.5h", throws NumberFormatException, and the empty catch below ends the
                    // method, so the appstorePage items are not read either. Example: "3day" gives
                    // 3 * 24 * 60 = 4320.
                    if (time.endsWith("day")) {
                        min = Integer.parseInt(time.replace("day", "")) * 24 * 60;
                    }
                    else if (time.endsWith("h")) {
                        // Example: "2h" gives 2 * 60 = 120.
                        min = Integer.parseInt(time.replace("h", "")) * 60;
                    }
                    else if (time.endsWith("min")) {
                        // Example: "15min" gives 15. "min" ends in 'n', so the "h" test above does
                        // not catch it.
                        min = Integer.parseInt(time.replace("min", ""));
                    }
                    // The converted minutes are saved only when open is exactly "true". Otherwise
                    // this method does not write the time entry at all.
                    if (TextUtils.equals(element.attributeValue("open"), "true")) {
                        CacheUtil.getInstance().saveAppDataUnClear("ic-launch-open-pin-time", "" + min);
                    }
                }

                // appstorePage is looked up on the root, not on launch-open-pin, yet it is only
                // reached when launch-open-pin exists.
                Element appSotreEle = root.element("appstorePage");
                if (appSotreEle != null) {
                    List<Element> mItems = appSotreEle.elements("item");
                    if (mItems != null) {
                        for (Element mItem : mItems) {
                            // Each item writes two keys built from its appCode. For example,
                            // appCode "mail" gives "ic-pin-key-time-item-mail-pinTime" and the
                            // matching "-minTime" key. A missing appCode becomes the text "null"
                            // inside the key through string concatenation, and a repeated appCode
                            // writes the same two keys again.
                            CacheUtil.getInstance().saveAppDataUnClear("ic-pin-key-time-item-" + mItem.attributeValue("appCode") + "-pinTime", mItem.attributeValue("pinTime"));
                            CacheUtil.getInstance().saveAppDataUnClear("ic-pin-key-time-item-" + mItem.attributeValue("appCode") + "-minTime", mItem.attributeValue("minTime"));
                        }
                    }
                }
            }

            if (is != null) {
                is.close();
            }
        }
        catch (Exception e) {

        }
    }

    /** 解析ICmail配置 */
    public ICMainConfigBean getICMailConfigBean(Context context) {
        // Created before any reading, so a failure at any point still returns a bean that carries
        // ICMainConfigBean's own initial values.
        ICMainConfigBean bean = new ICMainConfigBean();

        SAXReader reader = new SAXReader();
        try {
            // The flag decides whether the stream is wrapped, whichever of the two sources is
            // chosen below.
            boolean encript = AppManagerUtil.isICInitFileEncript(context);
            // A copy of the file in the app's files directory takes precedence over the bundled
            // asset of the same name.
            File f = new File(context.getFilesDir(), "init-android.xml");
            InputStream is = null;
            if (f.exists()) {
                is = new FileInputStream(f);
            }
            else {
                is = context.getResources().getAssets().open("init-android.xml");
            }
            // Wrapping happens after the source is chosen, so both the cached copy and the asset
            // are read through the same decoding step.
            if (encript) {
                is = JQEncrypt.deccriptInputStream(is);
            }

            // SAXReader.read throws on malformed XML. The outer catch then returns the bean with
            // whatever fields were set before the failure.
            Document document = reader.read(is);
            Element root = document.getRootElement();

            Element ele = root.element("icmail");
            if (ele != null) {
                // elementText returns null for a missing child, and TextUtils.isEmpty treats null
                // like an empty string, so the field keeps its initial value.
                String temp = ele.elementText("upload-file-max-num");
                if (!TextUtils.isEmpty(temp)) {
                    // A non-numeric value such as "10MB" is ignored here rather than aborting the
                    // method, so the size and the special characters are still read.
                    try {
                        bean.attachmentNumCount = Integer.parseInt(temp);
                    }
                    catch (Exception e) {

                    }
                }
                temp = ele.elementText("upload-file-max-size");
                if (!TextUtils.isEmpty(temp)) {
                    try {
                        // No unit conversion is applied; the number is stored exactly as written.
                        bean.attachmentSize = Integer.parseInt(temp);
                    }
                    catch (Exception e) {

                    }
                }

                // Assigned without a check, so a missing child sets the field to null.
                bean.specialCharacter = ele.elementText("email-special-character");
            }

            if (is != null) {
                is.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return bean;
    }

    /** 解析ICmail联系人顶部栏数据配置 */
    public List<MenuItemNav> getICMailContactsNav(Context context) {
        // Returned empty, never null, when the file, the icmail element or its navigation child is
        // missing, or when reading fails.
        List<MenuItemNav> cContactList = new ArrayList<>();
        SAXReader reader = new SAXReader();

        try {
            boolean encript = AppManagerUtil.isICInitFileEncript(context);
            File f = new File(context.getFilesDir(), "init-android.xml");
            InputStream is = null;
            if (f.exists()) {
                is = new FileInputStream(f);
            }
            else {
                is = context.getResources().getAssets().open("init-android.xml");
            }
            if (encript) {
                is = JQEncrypt.deccriptInputStream(is);
            }

            Document document = reader.read(is);
            Element root = document.getRootElement();

            Element ele = root.element("icmail");
            if (ele != null) {
                // Path read: icmail, then icmail-contacts-choice-navigation, then its c-item
                // children.
                Element chooseContactItem = ele.element("icmail-contacts-choice-navigation");
                if (chooseContactItem != null) {
                    List<Element> ccItems = chooseContactItem.elements("c-item");
                    // dom4j's elements returns an empty list when there are no c-item children, so
                    // the loop then adds nothing.
                    for (Element ccItem : ccItems) {
                        MenuItemNav mContactItem = new MenuItemNav();
                        mContactItem.title = ccItem.attributeValue("title");
                        mContactItem.icon = ccItem.attributeValue("icon");
                        mContactItem.id = ccItem.attributeValue("id");
                        mContactItem.textNorColor = ccItem.attributeValue("textNorColor");
                        mContactItem.textSelColor = ccItem.attributeValue("textSelColor");
                        mContactItem.norIcon = ccItem.attributeValue("norIcon");
                        // The selIcon attribute is stored in preIcon, the same mapping that
                        // parseXml and getChatRoomMenus use.
                        mContactItem.preIcon = ccItem.attributeValue("selIcon");
                        cContactList.add(mContactItem);
                    }
                }
            }

            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cContactList;
    }

    /**
     * Builds the bean from the root's xiaoyu section of init-android.xml. Returns null when that
     * section is absent or when reading fails before the section is reached.
     */
    public XiaoYuDataBean parseXiaoYuXml(Context context) {
        boolean encript = AppManagerUtil.isICInitFileEncript(context);
        // Stays null unless a xiaoyu element exists, so callers must handle null both for a
        // missing section and for a read failure.
        XiaoYuDataBean mXiaoYuDataBean = null;
        SAXReader reader = new SAXReader();

        try {
            File f = new File(context.getFilesDir(), "init-android.xml");

            InputStream is = null;
            if (f.exists()) {
                is = new FileInputStream(f);
            }
            else {
                is = context.getResources().getAssets().open("init-android.xml");
            }
            if (encript) {
                is = JQEncrypt.deccriptInputStream(is);
            }

            Document document = reader.read(is);
            Element root = document.getRootElement();

            Element xiaoyuEle = root.element("xiaoyu");
            if (xiaoyuEle != null) {
                mXiaoYuDataBean = new XiaoYuDataBean();
                // Both values pass through JQEncrypt.decrypt. If a call throws, the bean created
                // above is still returned, with the later field left unset.
                mXiaoYuDataBean.mCompanyKeyId = JQEncrypt.decrypt(xiaoyuEle.elementText("enterprise-id"));
                mXiaoYuDataBean.mCompanyToken = JQEncrypt.decrypt(xiaoyuEle.elementText("enterprise-token"));
            }

            if (is != null) {
                is.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return mXiaoYuDataBean;
    }

    /**
     * Collects the text of each launch/item element in document order. As a side effect, it caches
     * three attributes of the launch element.
     */
    public ArrayList<String> getLaunchImageList(Context context) {
        boolean encript = AppManagerUtil.isICInitFileEncript(context);

        ArrayList<String> list = new ArrayList<>();
        SAXReader reader = new SAXReader();

        try {
            File f = new File(context.getFilesDir(), "init-android.xml");

            InputStream is = null;
            if (f.exists()) {
                is = new FileInputStream(f);
            }
            else {
                is = context.getResources().getAssets().open("init-android.xml");
            }
            if (encript) {
                is = JQEncrypt.deccriptInputStream(is);
            }

            Document document = reader.read(is);

            Element element = document.getRootElement().element("launch");
            if (element != null) {
                // These are saved before the items are read, and null is saved for an absent
                // attribute. parseXml writes needCheckUserInfo from the same attribute, so either
                // method refreshes that entry.
                CacheUtil.getInstance().saveAppData("launch-circle-sel-color", element.attributeValue("launch-circle-sel-color"));
                CacheUtil.getInstance().saveAppData("launch-circle-nor-color", element.attributeValue("launch-circle-nor-color"));
                CacheUtil.getInstance().saveAppData("needCheckUserInfo", element.attributeValue("checkUserInfo"));
                
                List<Element> mItems = element.elements("item");
                for (Element mItem : mItems) {
                    String name = mItem.getText();
                    // Only empty text is skipped. An item that contains only spaces is kept as it
                    // is.
                    if (!TextUtils.isEmpty(name)){
                    	list.add(name);
                    }
                }
            }

            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the chat/chat-more-items/m-item entries as ChatMoreItem beans. Returns null when the
     * chat element or its chat-more-items child is missing, or when reading fails. An existing but
     * empty chat-more-items element gives an empty list.
     */
    public List<ChatMoreItem> parseChatMoreItemXml(Context context) {
        SAXReader reader = new SAXReader();
        List<ChatMoreItem> moreList = null;
        boolean encript = AppManagerUtil.isICInitFileEncript(context);

        try {
            File f = new File(context.getFilesDir(), "init-android.xml");

            InputStream is = null;
            if (f.exists()) {
                is = new FileInputStream(f);
            }
            else {
                is = context.getResources().getAssets().open("init-android.xml");
            }
            if (encript) {
                is = JQEncrypt.deccriptInputStream(is);
            }

            Document document = reader.read(is);
            Element root = document.getRootElement();
            Element chatEle = root.element("chat");
            if (chatEle != null) {
                Element moreItems = chatEle.element("chat-more-items");
                if (moreItems != null) {
                    List<Element> mItems = moreItems.elements("m-item");
                    // The list is created only once the container is found. That is what lets null
                    // stand for an absent section.
                    moreList = new ArrayList<>();
                    for (Element mItem : mItems) {
                        ChatMoreItem mMoreItem = new ChatMoreItem();
                        mMoreItem.title = mItem.attributeValue("title");
                        mMoreItem.id = mItem.attributeValue("id");
                        mMoreItem.norIconName = mItem.attributeValue("norIcon");
                        mMoreItem.selIconName = mItem.attributeValue("selIcon");
                        // This attribute is the lower-case "appcode", unlike the "appCode" that
                        // other sections use.
                        mMoreItem.appCode = mItem.attributeValue("appcode");
                        mMoreItem.open = mItem.attributeValue("open");
                        mMoreItem.optionalPara = mItem.attributeValue("optional-para");
                        mMoreItem.optionalType = mItem.attributeValue("optional-type");
                        moreList.add(mMoreItem);
                    }
                }
            }

            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return moreList;
    }

    /** 解析聊天室配置 */
    public List<MenuItemNav> parseChatRoomXml(Context context) {
        SAXReader reader = new SAXReader();
        // Returned empty rather than null for every failure or missing section.
        List<MenuItemNav> dataList = new ArrayList<>();
        boolean encript = AppManagerUtil.isICInitFileEncript(context);

        try {
            File f = new File(context.getFilesDir(), "init-android.xml");
            InputStream is = null;
            if (f.exists()) {
                is = new FileInputStream(f);
            } else {
                is = context.getResources().getAssets().open("init-android.xml");
            }
            if (encript) {
                is = JQEncrypt.deccriptInputStream(is);
            }

            Document document = reader.read(is);
            Element root = document.getRootElement();
            Element chatEle = root.element("chat");
            if (chatEle != null) {
                // Despite the variable name, this reads chat/chatroom-item and its t-item
                // children.
                Element moreItems = chatEle.element("chatroom-item");
                if (moreItems != null) {
                    List<Element> mItems = moreItems.elements("t-item");

                    for (Element moduleItem : mItems) {
                        MenuItemNav model = new MenuItemNav();
                        model.id = moduleItem.attributeValue("id");
                        model.title = moduleItem.attributeValue("title");
                        model.icon = moduleItem.attributeValue("icon");
                        // The chatType attribute is stored in the tag field and setTop in the
                        // position field.
                        model.tag = moduleItem.attributeValue("chatType");
                        model.position = moduleItem.attributeValue("setTop");
                        model.showRedDocType = moduleItem.attributeValue("showRedDocType");
                        // Accepts either "true" or "1", whereas parseXml's module and contact
                        // items accept only "true". Example: defaultshow="1" gives true here.
                        model.defaultShow = TextUtils.equals("true", moduleItem.attributeValue("defaultshow")) || TextUtils.equals("1", moduleItem.attributeValue("defaultshow"));
                        dataList.add(model);
                    }
                }
            }

            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Returns the chat/chat-menu-item/item entries. The result is null only when opening, decoding
     * or parsing fails before the list is created. Once the document is parsed, a missing section
     * yields an empty list.
     */
    public List<MoreMenuItemBean> parseChatMoreMenuXml(Context context) {
        SAXReader reader = new SAXReader();
        List<MoreMenuItemBean> menuItemList = null;
        boolean encript = AppManagerUtil.isICInitFileEncript(context);

        try {
            File f = new File(context.getFilesDir(), "init-android.xml");

            InputStream is = null;
            if (f.exists()) {
                is = new FileInputStream(f);
            }
            else {
                is = context.getResources().getAssets().open("init-android.xml");
            }
            if (encript) {
                is = JQEncrypt.deccriptInputStream(is);
            }
            Document document = reader.read(is);
            Element root = document.getRootElement();
            // Created right after parsing and before the section lookup, so from this point on the
            // method can no longer return null.
            menuItemList = new ArrayList<>();
            Element chatEle = root.element("chat");
            if (chatEle != null) {
                Element moreItems = chatEle.element("chat-menu-item");
                if (moreItems != null) {
                    List<Element> mItems = moreItems.elements("item");
                    for (Element mItem : mItems) {
                        MoreMenuItemBean mMenuItem = new MoreMenuItemBean();
                        mMenuItem.name = mItem.attributeValue("title");
                        mMenuItem.id = mItem.attributeValue("id");
                        // iconIdName comes from norIcon here, while the workcircle and browser
                        // menus below take it from leftIconName.
                        mMenuItem.iconIdName = mItem.attributeValue("norIcon");
                        mMenuItem.textColor = mItem.attributeValue("textColor");
                        menuItemList.add(mMenuItem);
                    }
                }
            }

            if (is != null) {
                is.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return menuItemList;
    }

    /**
     * Same shape and null rules as parseChatMoreMenuXml, but reads appstore/msg-menu-item/item.
     */
    public List<MoreMenuItemBean> parseAppMsgMoreMenuXml(Context context) {
        SAXReader reader = new SAXReader();
        List<MoreMenuItemBean> menuItemList = null;
        boolean encript = AppManagerUtil.isICInitFileEncript(context);

        try {
            File f = new File(context.getFilesDir(), "init-android.xml");

            InputStream is = null;
            if (f.exists()) {
                is = new FileInputStream(f);
            }
            else {
                is = context.getResources().getAssets().open("init-android.xml");
            }
            if (encript) {
                is = JQEncrypt.deccriptInputStream(is);
            }
            Document document = reader.read(is);
            Element root = document.getRootElement();
            menuItemList = new ArrayList<>();
            Element appstoreEle = root.element("appstore");
            if (appstoreEle != null) {
                Element moreItems = appstoreEle.element("msg-menu-item");
                if (moreItems != null) {
                    List<Element> mItems = moreItems.elements("item");
                    for (Element mItem : mItems) {
                        MoreMenuItemBean mMenuItem = new MoreMenuItemBean();
                        mMenuItem.name = mItem.attributeValue("title");
                        mMenuItem.id = mItem.attributeValue("id");
                        mMenuItem.iconIdName = mItem.attributeValue("norIcon");
                        mMenuItem.textColor = mItem.attributeValue("textColor");
                        menuItemList.add(mMenuItem);
                    }
                }
            }

            if (is != null) {
                is.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return menuItemList;
    }

    /**
     * Same shape and null rules as parseChatMoreMenuXml, reading contacts/contacts-menu-item/item.
     */
    public List<MoreMenuItemBean> parseContactMoreMenuXml(Context context) {
        SAXReader reader = new SAXReader();
        List<MoreMenuItemBean> menuItemList = null;
        boolean encript = AppManagerUtil.isICInitFileEncript(context);

        try {
            File f = new File(context.getFilesDir(), "init-android.xml");

            InputStream is = null;
            if (f.exists()) {
                is = new FileInputStream(f);
            }
            else {
                is = context.getResources().getAssets().open("init-android.xml");
            }
            if (encript) {
                is = JQEncrypt.deccriptInputStream(is);
            }
            Document document = reader.read(is);
            Element root = document.getRootElement();
            menuItemList = new ArrayList<>();
            Element contactsEle = root.element("contacts");
            if (contactsEle != null) {
                Element moreItems = contactsEle.element("contacts-menu-item");
                if (moreItems != null) {
                    List<Element> mItems = moreItems.elements("item");
                    for (Element mItem : mItems) {
                        MoreMenuItemBean mMenuItem = new MoreMenuItemBean();
                        mMenuItem.name = mItem.attributeValue("title");
                        mMenuItem.id = mItem.attributeValue("id");
                        mMenuItem.iconIdName = mItem.attributeValue("norIcon");
                        mMenuItem.textColor = mItem.attributeValue("textColor");
                        menuItemList.add(mMenuItem);
                    }
                }
            }

            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return menuItemList;
    }

    /**
     * Returns the groups under contacts/contacts-info, each with its item rows. Also caches two
     * editing flags taken from contacts/edit-personan-information.
     */
    public List<MineInfoGroup> parseContactDetailItemXml(Context context) {
        List<MineInfoGroup> infoGroups = new ArrayList<>();
        SAXReader reader = new SAXReader();
        boolean encript = AppManagerUtil.isICInitFileEncript(context);

        try {
            File f = new File(context.getFilesDir(), "init-android.xml");
            InputStream is = null;
            if (f.exists()) {
                is = new FileInputStream(f);
            }
            else {
                is = context.getResources().getAssets().open("init-android.xml");
            }

            if (encript) {
                is = JQEncrypt.deccriptInputStream(is);
            }

            Document document = reader.read(is);
            Element root = document.getRootElement();
            Element contactsEle = root.element("contacts");
            if (contactsEle != null) {
                // The inner try stops a failure while caching the edit flags from preventing the
                // info groups from being read.
                try {
                    Element editEle = contactsEle.element("edit-personan-information");
                    if (editEle != null) {
                        // Both flags are saved as written, and null is saved when an attribute is
                        // absent.
                        CacheUtil.getInstance().saveAppData("contact_detail_can_edit", editEle.attributeValue("infoCanEdit"));
                        CacheUtil.getInstance().saveAppData("contact_header_un_edit", editEle.attributeValue("headerUnEdit"));
                    }
                } catch (Exception e) {

                }
                Element contatsinfo = contactsEle.element("contacts-info");
                if (contatsinfo != null) {
                    // Groups keep document order. A group with no item children still gets a list,
                    // an empty one, because elements never returns null.
                    List<Element> mineGroups = contatsinfo.elements("info-group");
                    if (mineGroups != null) {
                        for (Element menuGroupEle : mineGroups) {
                            MineInfoGroup infoGroup = new MineInfoGroup();
                            infoGroup.name = menuGroupEle.attributeValue("name");
                            List<Element> menuEles = menuGroupEle.elements("item");
                            if (menuEles != null) {
                                List<ContactsInfoItem> infoItems = new ArrayList<>();
                                for (Element menuEle : menuEles) {
                                    ContactsInfoItem contantItem = new ContactsInfoItem();
                                    contantItem.id = menuEle.attributeValue("id");
                                    contantItem.unedit = menuEle.attributeValue("unedit");
                                    contantItem.label = menuEle.attributeValue("label");
                                    contantItem.type = menuEle.attributeValue("type");
                                    // A missing or empty type defaults to "text". Any other value,
                                    // including one no screen knows, is kept unchanged.
                                    if (TextUtils.isEmpty(contantItem.type)) {
                                        contantItem.type = "text";
                                    }
                                    infoItems.add(contantItem);
                                }
                                infoGroup.contactsInfoItems = infoItems;
                            }
                            // Each group is added even when it has no items.
                            infoGroups.add(infoGroup);
                        }
                    }
                }
            }

            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infoGroups;
    }

    /**
     * Returns the contacts/contacts-operate/c-item entries as ContactsItem beans. The list is
     * empty on any failure or when a level is missing.
     */
    public List<ContactsItem> parseContactMenuItemXml(Context context) {
        List<ContactsItem> contactMenuList = new ArrayList<>();
        SAXReader reader = new SAXReader();
        boolean encript = AppManagerUtil.isICInitFileEncript(context);

        try {
            File f = new File(context.getFilesDir(), "init-android.xml");

            InputStream is = null;
            if (f.exists()) {
                is = new FileInputStream(f);
            } else {
                is = context.getResources().getAssets().open("init-android.xml");
            }
            if (encript) {
                is = JQEncrypt.deccriptInputStream(is);
            }

            Document document = reader.read(is);
            Element root = document.getRootElement();
            Element contactsEle = root.element("contacts");
            if (contactsEle != null) {
                Element contactsItems = contactsEle.element("contacts-operate");
                if (contactsItems != null) {
                    List<Element> mItems = contactsItems.elements("c-item");
                    for (Element mItem : mItems) {
                        ContactsItem mContactsItem = new ContactsItem();
                        mContactsItem.title = mItem.attributeValue("title");
                        mContactsItem.id = mItem.attributeValue("id");
                        mContactsItem.norIconName = mItem.attributeValue("norIcon");
                        mContactsItem.selIconName = mItem.attributeValue("selIcon");
                        contactMenuList.add(mContactsItem);
                    }
                }
            }

            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contactMenuList;
    }

    /**
     * Returns a PinConfigBean built from the root's pin section: five texts read from child
     * elements, plus the item rows. Unlike parseXml's pin handling, this one also copies apiUrl
     * for each item.
     */
    public PinConfigBean parsePinConfigBeanXml(Context context) {
        PinConfigBean bean = new PinConfigBean();
        SAXReader reader = new SAXReader();
        try {
            boolean encript = AppManagerUtil.isICInitFileEncript(context);
            File f = new File(context.getFilesDir(), "init-android.xml");
            InputStream is = null;
            if (f.exists()) {
                is = new FileInputStream(f);
            }
            else {
                is = context.getResources().getAssets().open("init-android.xml");
            }
            if (encript) {
                is = JQEncrypt.deccriptInputStream(is);
            }

            Document document = reader.read(is);
            Element root = document.getRootElement();
            // Without a pin element, the bean keeps its initial values and this method does not
            // assign pinList.
            Element pinEle = root.element("pin");
            if (pinEle != null) {
                // elementText gives null for a missing child, so any of these five text fields may
                // be null.
                bean.unlockText = pinEle.elementText("unlock-text");
                bean.settingLockRightText = pinEle.elementText("setting-lock-right-text");
                bean.settingLockLeftText = pinEle.elementText("setting-lock-left-text");
                bean.settingOpenLockText = pinEle.elementText("setting-open-lock-text");
                bean.settingChangeLockText = pinEle.elementText("setting-change-lock-text");
                List<Element> pinEles = pinEle.elements("item");
                // pinList is set whenever a pin element exists. It is an empty list when there are
                // no item children.
                if (pinEle != null) {
                    List<PinItem> pinItems = new ArrayList<>();
                    for (Element itemEle : pinEles) {
                        PinItem pinItem = new PinItem();
                        pinItem.id = itemEle.attributeValue("id");
                        pinItem.name = itemEle.attributeValue("name");
                        pinItem.apiUrl = itemEle.attributeValue("apiUrl");
                        pinItem.defaultValue = itemEle.attributeValue("default");
                        pinItems.add(pinItem);
                    }
                    bean.pinList = pinItems;
                }
            }

            if (is != null) {
                is.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return bean;
    }

    /**
     * Returns the webgatewayset entries under emm-webgatewayset whose appCode equals key. Each
     * bean carries only stridentitykey and iprotocoltype. The result is null when the section is
     * absent or reading fails, and empty when nothing matches.
     */
    public List<WebGatewayBean> parseEMMWebGatwayBeanByXml(Context context, String key) {
        SAXReader reader = new SAXReader();
        List<WebGatewayBean> moreList = null;

        try {
            boolean encript = AppManagerUtil.isICInitFileEncript(context);
            File f = new File(context.getFilesDir(), "init-android.xml");

            InputStream is = null;
            if (f.exists()) {
                is = new FileInputStream(f);
            }
            else {
                is = context.getResources().getAssets().open("init-android.xml");
            }
            if (encript) {
                is = JQEncrypt.deccriptInputStream(is);
            }

            Document document = reader.read(is);
            Element root = document.getRootElement();
            Element gatewaySetEle = root.element("emm-webgatewayset");
            if (gatewaySetEle != null) {
                List<Element> mItems = gatewaySetEle.elements("webgatewayset");
                // Created as soon as the section exists and before any filtering, so a present
                // section never yields null.
                moreList = new ArrayList<>();
                for (Element mItem : mItems) {
                    WebGatewayBean gatewayBean = new WebGatewayBean();
                    // TextUtils.equals is null-aware, so a null key matches items that have no
                    // appCode attribute. The match is case-sensitive. Example: key "oa" keeps only
                    // items with appCode="oa".
                    if (TextUtils.equals(key, mItem.attributeValue("appCode"))) {
                        gatewayBean.stridentitykey = mItem.attributeValue("stridentitykey");
                        gatewayBean.iprotocoltype = mItem.attributeValue("iprotocoltype");
                        moreList.add(gatewayBean);
                    }
                }
            }

            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return moreList;
    }

    /**
     * Returns the collection/type-item entries with title, icon and id. The list is empty on any
     * failure or when collection is absent.
     */
    public List<CollectionTypeBean> getCollectionTypeXml(Context context) {
        List<CollectionTypeBean> list = new ArrayList<>();

        SAXReader reader = new SAXReader();

        try {
            boolean encript = AppManagerUtil.isICInitFileEncript(context);
            File f = new File(context.getFilesDir(), "init-android.xml");

            InputStream is = null;
            if (f.exists()) {
                is = new FileInputStream(f);
            }
            else {
                is = context.getResources().getAssets().open("init-android.xml");
            }
            if (encript) {
                is = JQEncrypt.deccriptInputStream(is);
            }

            Document document = reader.read(is);
            Element root = document.getRootElement();
            Element collectionEle = root.element("collection");
            if (collectionEle != null) {
                List<Element> mItems = collectionEle.elements("type-item");
                if (mItems != null) {
                    for (Element mItem : mItems) {
                        CollectionTypeBean typeBean = new CollectionTypeBean();
                        typeBean.title = mItem.attributeValue("title");
                        typeBean.icon = mItem.attributeValue("icon");
                        typeBean.id = mItem.attributeValue("id");
                        list.add(typeBean);
                    }
                }
            }

            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the text of the root's attachmentOpen child. "0" is returned only when reading fails
     * before the lookup. If the document parses but has no such child, elementText yields null and
     * null is returned.
     */
    public String getAttachmentOpenType(Context context) {
        String type = "0";

        SAXReader reader = new SAXReader();

        try {
            boolean encript = AppManagerUtil.isICInitFileEncript(context);
            File f = new File(context.getFilesDir(), "init-android.xml");

            InputStream is = null;
            if (f.exists()) {
                is = new FileInputStream(f);
            }
            else {
                is = context.getResources().getAssets().open("init-android.xml");
            }
            if (encript) {
                is = JQEncrypt.deccriptInputStream(is);
            }

            Document document = reader.read(is);
            Element root = document.getRootElement();


            type = root.elementText("attachmentOpen");


            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Returns a map with the keys "username" and "password", taken from user-hint's usernameHint
     * and passwordHint children. The map is empty when user-hint is absent, and a value is null
     * when its child is missing.
     */
    public Map<String, String> getUserHint(Context context) {
        Map<String, String> map = new HashMap<>();

        SAXReader reader = new SAXReader();

        try {
            boolean encript = AppManagerUtil.isICInitFileEncript(context);
            File f = new File(context.getFilesDir(), "init-android.xml");

            InputStream is = null;
            if (f.exists()) {
                is = new FileInputStream(f);
            }
            else {
                is = context.getResources().getAssets().open("init-android.xml");
            }
            if (encript) {
                is = JQEncrypt.deccriptInputStream(is);
            }

            Document document = reader.read(is);
            Element root = document.getRootElement();
            Element ele = root.element("user-hint");
            if (ele != null) {
                map.put("username", ele.elementText("usernameHint"));
                map.put("password", ele.elementText("passwordHint"));
            }

            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Returns loginType and type from the root's app element. parseXml caches the same two
     * attributes under ic_app_login_type and ic_app_type.
     */
    public AppInfoBean getAppInfo(Context context) {
        AppInfoBean bean = new AppInfoBean();

        SAXReader reader = new SAXReader();

        try {
            boolean encript = AppManagerUtil.isICInitFileEncript(context);
            File f = new File(context.getFilesDir(), "init-android.xml");

            InputStream is = null;
            if (f.exists()) {
                is = new FileInputStream(f);
            }
            else {
                is = context.getResources().getAssets().open("init-android.xml");
            }
            if (encript) {
                is = JQEncrypt.deccriptInputStream(is);
            }

            Document document = reader.read(is);
            Element root = document.getRootElement();

            Element ele = root.element("app");
            if (ele != null) {
                bean.loginType = ele.attributeValue("loginType");
                bean.type = ele.attributeValue("type");
            }

            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Returns the workcircle/main-menu/item entries. Icons come from leftIconName. The list is
     * empty on any failure or missing level.
     */
    public ArrayList<MoreMenuItemBean> getWCMainMenuOperateItmeBean(Context context) {
        ArrayList<MoreMenuItemBean> list = new ArrayList<>();

        SAXReader reader = new SAXReader();

        try {
            boolean encript = AppManagerUtil.isICInitFileEncript(context);
            File f = new File(context.getFilesDir(), "init-android.xml");

            InputStream is = null;
            if (f.exists()) {
                is = new FileInputStream(f);
            }
            else {
                is = context.getResources().getAssets().open("init-android.xml");
            }
            if (encript) {
                is = JQEncrypt.deccriptInputStream(is);
            }

            Document document = reader.read(is);
            Element root = document.getRootElement();

            Element wcMenu = root.element("workcircle");
            if (wcMenu != null) {
                Element menuElement = wcMenu.element("main-menu");
                if (menuElement != null) {
                    List<Element> mItems = menuElement.elements("item");
                    if (mItems != null) {
                        for (Element mItem : mItems) {
                            MoreMenuItemBean item = new MoreMenuItemBean();
                            item.id = mItem.attributeValue("id");
                            item.iconIdName = mItem.attributeValue("leftIconName");
                            item.name = mItem.attributeValue("title");
                            item.textColor = mItem.attributeValue("textColor");
                            list.add(item);
                        }
                    }
                }
            }

            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Identical to getWCMainMenuOperateItmeBean except that it reads workcircle/more-menu.
     */
    public ArrayList<MoreMenuItemBean> getWCMoreOperateItmeBean(Context context) {
        ArrayList<MoreMenuItemBean> list = new ArrayList<>();

        SAXReader reader = new SAXReader();

        try {
            boolean encript = AppManagerUtil.isICInitFileEncript(context);
            File f = new File(context.getFilesDir(), "init-android.xml");

            InputStream is = null;
            if (f.exists()) {
                is = new FileInputStream(f);
            }
            else {
                is = context.getResources().getAssets().open("init-android.xml");
            }
            if (encript) {
                is = JQEncrypt.deccriptInputStream(is);
            }

            Document document = reader.read(is);
            Element root = document.getRootElement();

            Element wcMenu = root.element("workcircle");
            if (wcMenu != null) {
                Element menuElement = wcMenu.element("more-menu");
                if (menuElement != null) {
                    List<Element> mItems = menuElement.elements("item");
                    if (mItems != null) {
                        for (Element mItem : mItems) {
                            MoreMenuItemBean item = new MoreMenuItemBean();
                            item.id = mItem.attributeValue("id");
                            item.iconIdName = mItem.attributeValue("leftIconName");
                            item.name = mItem.attributeValue("title");
                            item.textColor = mItem.attributeValue("textColor");
                            list.add(item);
                        }
                    }
                }
            }

            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Uses the same field mapping as the workcircle menus but reads browser/browser-menu, the same
     * browser element that parseXml takes its navigation and zoom settings from.
     */
    public ArrayList<MoreMenuItemBean> getMoreMenuOperateItmeBean(Context context) {
        ArrayList<MoreMenuItemBean> list = new ArrayList<>();

        SAXReader reader = new SAXReader();

        try {
            boolean encript = AppManagerUtil.isICInitFileEncript(context);
            File f = new File(context.getFilesDir(), "init-android.xml");

            InputStream is = null;
            if (f.exists()) {
                is = new FileInputStream(f);
            }
            else {
                is = context.getResources().getAssets().open("init-android.xml");
            }
            if (encript) {
                is = JQEncrypt.deccriptInputStream(is);
            }

            Document document = reader.read(is);
            Element root = document.getRootElement();

            Element wcMenu = root.element("browser");
            if (wcMenu != null) {
                Element menuElement = wcMenu.element("browser-menu");
                if (menuElement != null) {
                    List<Element> mItems = menuElement.elements("item");
                    if (mItems != null) {
                        for (Element mItem : mItems) {
                            MoreMenuItemBean item = new MoreMenuItemBean();
                            item.id = mItem.attributeValue("id");
                            item.iconIdName = mItem.attributeValue("leftIconName");
                            item.name = mItem.attributeValue("title");
                            item.textColor = mItem.attributeValue("textColor");
                            list.add(item);
                        }
                    }
                }
            }

            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** 检查forceConfig.xml文件版本是否需要更新 */
    public boolean checkForceConfigXml(Context context) {
        // The cached copy in the files directory is compared against the bundled asset of the same
        // name.
        File f = new File(context.getFilesDir(), "forceConfig.xml");
        boolean needUpdate = false;

        // The result is true only when both flags end up true. A failure anywhere keeps whatever
        // the flags held before it.
        boolean clearData = false;

        try {
            // The asset is opened first, so a missing asset throws into the catch and the method
            // returns false.
            InputStream is = context.getResources().getAssets().open("forceConfig.xml");
            if (is != null) {
                if (f.exists()) {
                    // Passing true makes getAssetsInitXmlVersion read the cached copy without
                    // decoding, which matches how the asset is parsed here, also without
                    // JQEncrypt.
                    String cacheVersion = getAssetsInitXmlVersion(context, f, true);
                    // An empty or missing cached version skips the comparison and leaves both
                    // flags false.
                    if (!TextUtils.isEmpty(cacheVersion)) {
                        SAXReader reader = new SAXReader();
                        Document document = reader.read(is);
                        Element root = document.getRootElement();
                        // clear-data must be exactly "true"; "1" does not count.
                        clearData = TextUtils.equals("true", root.elementText("clear-data"));
                        String version = root.attributeValue("version");
                        if (AppManagerUtil.needUpdate(cacheVersion, version)) {
                            // Only the cached copy is deleted; this method does not write a new
                            // copy.
                            f.delete();
                            needUpdate = true;
                        }
                    }
                } else {
                    // With no cached copy, the asset counts as newer. Example: no cached file and
                    // clear-data "true" returns true, while clear-data "false" returns false.
                    needUpdate = true;
                    SAXReader reader = new SAXReader();
                    Document document = reader.read(is);
                    clearData = TextUtils.equals("true", document.getRootElement().elementText("clear-data"));
                }
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (clearData && needUpdate);
    }

    /** 检查server.xml文件版本是否需要更新 */
    public void checkServerXmlVersion(Context context) {
        SAXReader reader = new SAXReader();
        // Path of the cached copy. Nothing in this method creates the copy when it is absent.
        File f = new File(context.getFilesDir(), "server.xml");
        try {
            InputStream is = context.getResources().getAssets().open("server.xml");
            // The bundled asset is decoded when the flag is set. getAssetsInitXmlVersion is called
            // with false, so the cached copy is decoded under the same flag.
            boolean encript = AppManagerUtil.isICInitFileEncript(context);
            if (encript) {
                is = JQEncrypt.deccriptInputStream(is);
            }
            if (f.exists()) {
                String cacheVersion = getAssetsInitXmlVersion(context, f, false);
                // A missing cached file, or an empty or missing cached version, leaves the cache
                // untouched.
                if (!TextUtils.isEmpty(cacheVersion)) {
                    Document document = reader.read(is);
                    Element root = document.getRootElement();
                    String version = root.attributeValue("version");
                    if (AppManagerUtil.needUpdate(cacheVersion, version)) {
                        // The cached file is deleted before FileUtil.copyAssetsFile is called with
                        // the same file name.
                        f.delete();
                        FileUtil.copyAssetsFile(context, "server.xml");

                    }
                }
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 检查init-android.xml文件版本是否需要更新 */
    public void checkXmlVersion(Context context) {
        SAXReader reader = new SAXReader();
        boolean encript = AppManagerUtil.isICInitFileEncript(context);
        // The read methods above prefer this files-directory copy, so replacing it changes what
        // all of them return.
        File f = new File(context.getFilesDir(), "init-android.xml");
        try {
            InputStream is = context.getResources().getAssets().open("init-android.xml");
            if (encript) {
                is = JQEncrypt.deccriptInputStream(is);
            }
            // When no cached copy exists, nothing is copied, and the read methods fall back to the
            // asset.
            if (f.exists()) {
                String cacheVersion = getAssetsInitXmlVersion(context, f, false);
                if (!TextUtils.isEmpty(cacheVersion)) {
                    Document document = reader.read(is);
                    Element root = document.getRootElement();
                    String version = root.attributeValue("version");
                    if (AppManagerUtil.needUpdate(cacheVersion, version)) {
                        f.delete();
                        FileUtil.copyAssetsFile(context, "init-android.xml");
                        // After the copy, parseXml rereads the file so that InitConfig and the
                        // cached entries follow the new version. When no update is needed,
                        // parseXml is not called here.
                        parseXml(context);
                    }
                }
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the root version attribute of the given file. Returns "" when the file does not
     * exist or reading fails, and null when the root has no version attribute. Callers test the
     * result with TextUtils.isEmpty, which covers both cases.
     */
    public String getAssetsInitXmlVersion(Context context, File file, boolean unEncript){
        boolean encript = AppManagerUtil.isICInitFileEncript(context);
        String version = "";
        SAXReader reader = new SAXReader();
        try {

            if (file.exists()) {
                InputStream is = null;
                // Decoding applies only when the global flag is set and unEncript is false.
                // Example: flag true with unEncript true, as for forceConfig.xml, reads plain
                // bytes; flag true with unEncript false, as for server.xml and init-android.xml,
                // decodes the file by path.
                if (encript&&!unEncript){
                    is = JQEncrypt.deccriptFileToInputStream(file.getAbsolutePath());
                }else {
                    is = new FileInputStream(file);
                }
                Document document = reader.read(is);
                Element root = document.getRootElement();
                version = root.attributeValue("version");
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Loads init-android.xml into the InitConfig and ServerConfig singletons and into CacheUtil
     * entries, section by section in a fixed order. Sections wrapped in their own try keep a
     * failure local. An exception anywhere else jumps to the outer catch, which leaves every later
     * section unread while earlier writes stay. Absent sections leave the matching InitConfig
     * fields untouched, so values from an earlier call remain.
     */
    public void parseXml(Context context) {
        SAXReader reader = new SAXReader();
        boolean encript = AppManagerUtil.isICInitFileEncript(context);

        try {
            File f = new File(context.getFilesDir(), "init-android.xml");
            InputStream is = null;
            if (f.exists()) {
                is = new FileInputStream(f);
            }
            else {
                is = context.getResources().getAssets().open("init-android.xml");
            }

            if (encript) {
                is = JQEncrypt.deccriptInputStream(is);
            }

            Document document = reader.read(is);
            Element root = document.getRootElement();

            Element ele = root.element("app");
            if (ele != null){
                // Attributes are saved as written, and null is saved when an attribute is absent.
                CacheUtil.getInstance().saveAppData("ic_app_login_type", ele.attributeValue("loginType"));
                CacheUtil.getInstance().saveAppData("ic_app_type", ele.attributeValue("type"));
                CacheUtil.getInstance().saveAppDataUnClear("ic_app_deviceType", ele.attributeValue("deviceType"));
            }

            try {
                // Passwords are saved unless ic-pwd-unsave-to-file is exactly "1". A missing
                // element gives null, which is not "1", so saving stays on.
                ServerConfig.getInstance().setSavePwd(!TextUtils.equals(root.elementText("ic-pwd-unsave-to-file"), "1"));
            }catch (Exception e){

            }

            try {
                // Only "1" turns unScreenShots on. A missing element sets it to false.
                InitConfig.getInstance().unScreenShots = TextUtils.equals(root.elementText("un-screenshots"), "1");
            }catch (Exception e){

            }
            
            try {
            	Element configurationEle = root.element("configuration");
            	if (configurationEle != null) {
                    // All configuration attributes are stored raw; none is checked or converted
                    // except launchTime and launchNumOpen below.
                    CacheUtil.getInstance().saveAppDataUnClear("ic_scanner_appScannerByThird", configurationEle.attributeValue("appScannerByThird"));
                    CacheUtil.getInstance().saveAppDataUnClear("ic_ignoreSSLTime", configurationEle.attributeValue("ignoreSSLTime"));
                    CacheUtil.getInstance().saveAppData("ic_push_open", configurationEle.attributeValue("pushOpen"));
                    CacheUtil.getInstance().saveAppDataUnClear("ic_advertising_open", configurationEle.attributeValue("advertisingOpen"));
                    CacheUtil.getInstance().saveAppDataUnClear("ic_pin_is_un_clear", configurationEle.attributeValue("unClearPin"));
                    CacheUtil.getInstance().saveAppDataUnClear("ic_login_page_name", configurationEle.attributeValue("loginPageName"));
                    CacheUtil.getInstance().saveAppData("ic_action_log_open", configurationEle.attributeValue("icActionLogOpen"));
                    
                    String time = configurationEle.attributeValue("launchTime");
                    if (!TextUtils.isEmpty(time)){
                        // launchTime must be a whole number. A value such as "3.5" throws
                        // NumberFormatException, which the enclosing try catches, and that also
                        // skips launchNumOpen.
                        InitConfig.getInstance().launchTime = Long.parseLong(time);
                    }
                    // True only for "1".
                    InitConfig.getInstance().launchNumOpen = TextUtils.equals(configurationEle.attributeValue("launchNumOpen"), "1");
                }
			} catch (Exception e) { 
			}
            
            Element launchEle = root.element("launch");
            if (launchEle != null) {
                // Writes the same entry that getLaunchImageList writes from this attribute.
                CacheUtil.getInstance().saveAppData("needCheckUserInfo", launchEle.attributeValue("checkUserInfo"));
            }

            Element emmEle = root.element("emm");
            if (emmEle != null) {
                String emmOpen = emmEle.attributeValue("open");
                // A fresh EMMConfigItem replaces any previous one. Its mdmConfig and
                // dynamicodeConfig are assigned only when their child elements exist.
                EMMConfigItem emmConfigItem = new EMMConfigItem();
                emmConfigItem.open = emmOpen;
                emmConfigItem.logLevel = emmEle.attributeValue("logLevel");
                CacheUtil.getInstance().saveAppDataUnClear("emm_login_method", emmEle.attributeValue("loginMethod"));
                
                Element mdmEle = emmEle.element("mdm");
                if (mdmEle != null) {
                    MDMConfig mdmConfig = new MDMConfig();
                    mdmConfig.open = mdmEle.attributeValue("open");
                    emmConfigItem.mdmConfig = mdmConfig;
                }

                Element dyncEle = emmEle.element("dynamicode");
                if (dyncEle != null) {
                    DynamicodeConfig dyncConfig = new DynamicodeConfig();
                    dyncConfig.open = dyncEle.attributeValue("open");
                    emmConfigItem.dynamicodeConfig = dyncConfig;
                }

                Element keyboard = emmEle.element("keyboard");
                if (keyboard != null) {
                    // random="1" enables randomKeyboard. Any other value sets it to false, and a
                    // missing keyboard element leaves the item's initial value.
                    emmConfigItem.randomKeyboard = TextUtils.equals("1", keyboard.attributeValue("random"));
                }

                InitConfig.getInstance().emmConfig = emmConfigItem;
            }
            // Set whenever parsing gets this far. It is null when the root has no version
            // attribute.
            InitConfig.getInstance().version = root.attributeValue("version");
            Element moduleEle = root.element("module");
            if (moduleEle != null) {
            	CacheUtil.getInstance().saveAppDataUnClear("ic_main_module_bg_color", moduleEle.attributeValue("bg"));
                // Module items, in document order, form a new list that replaces modelValue.
                List<Element> moduleItemEles = moduleEle.elements("item");
                List<MenuItemNav> models = new ArrayList<>();

                for(Element moduleItem :moduleItemEles){
                    MenuItemNav model= new MenuItemNav();
                    model.id = moduleItem.attributeValue("id");
                    model.title = moduleItem.attributeValue("title");
                    model.topTitle = moduleItem.attributeValue("topTitle");
                    // The icon attribute in this section is "ico", unlike "icon" in other
                    // sections.
                    model.icon = moduleItem.attributeValue("ico");
                    model.textNorColor = moduleItem.attributeValue("textNorColor");
                    // textCheckColor feeds textSelColor, and selIcon below feeds preIcon.
                    model.textSelColor = moduleItem.attributeValue("textCheckColor");
                    model.defaulturl = moduleItem.attributeValue("defaulturl");
                    model.tag = moduleItem.attributeValue("tag");
                    model.appCode = moduleItem.attributeValue("appCode");
                    // hideTop, showWaterMark, showScanner and defaultShow are true only for the
                    // exact string "true".
                    model.hideTop = TextUtils.equals(moduleItem.attributeValue("hideTop"),"true");
                    model.norIcon = moduleItem.attributeValue("norIcon");
                    model.preIcon = moduleItem.attributeValue("selIcon");
                    model.topBgColor = moduleItem.attributeValue("backgroudcolor");
                    model.position = moduleItem.attributeValue("position");
                    model.leftLogoIcon = moduleItem.attributeValue("leftLogoIcon");
                    model.topTitleColor = moduleItem.attributeValue("titlecolor");
                    model.showRedDocType = moduleItem.attributeValue("showRedDocType");
                    model.showWaterMark = TextUtils.equals("true",moduleItem.attributeValue("showWaterMark"));
                    model.showScanner = TextUtils.equals("true", moduleItem.attributeValue("showScanner"));
                    model.defaultShow = TextUtils.equals("true", moduleItem.attributeValue("defaultshow"));
                    models.add(model);
                }
                InitConfig.getInstance().modelValue = models;
            }

            Element chatEle = root.element("chat");
            if (chatEle != null) {
                Element topItem = chatEle.element("top-item");
                if (topItem != null) {
                    // data-url and xmas-biz-para are copied before the items. topList is replaced
                    // even when there are no t-item children.
                    InitConfig.getInstance().topDataUrl = topItem.attributeValue("data-url");
                    InitConfig.getInstance().xmasBizPara = topItem.attributeValue("xmas-biz-para");
                    List<Element> tItems = topItem.elements("t-item");
                    List<TopItem> topList = new ArrayList<>();
                    for (Element tItem : tItems) {
                        TopItem mTopItem = new TopItem();
                        mTopItem.title = tItem.attributeValue("title");
                        mTopItem.icon = tItem.attributeValue("icon");
                        mTopItem.bage = tItem.attributeValue("bage");
                        mTopItem.content = tItem.attributeValue("content");
                        mTopItem.optionalType = tItem.attributeValue("optional-type");
                        mTopItem.optionalPara = tItem.attributeValue("optional-para");
                        mTopItem.appcode = tItem.attributeValue("appcode");
                        topList.add(mTopItem);
                    }
                    InitConfig.getInstance().topList = topList;
                }

                Element defaultItem = chatEle.element("default-item");
                if (defaultItem != null) {
                    // Only the first app-message child is used. Without it, defaultAppMessage and
                    // appMessageTopBg keep their previous values.
                    if (defaultItem.element("app-message") != null) {
                        InitConfig.getInstance().defaultAppMessage = defaultItem.element("app-message").attributeValue("title");
                        InitConfig.getInstance().appMessageTopBg = defaultItem.element("app-message").attributeValue("topbgColor");
                    }
                }

            }
            Element contactsEle = root.element("contacts");
            if (contactsEle != null) {
            	CacheUtil.getInstance().saveAppData("ic_contact_hideTopAdd", contactsEle.attributeValue("hideTopAdd"));
                // Null when the company-name child is missing.
                InitConfig.getInstance().companyName = contactsEle.elementText("company-name");
                Element contactItem = contactsEle.element("contacts-navigation");
                if (contactItem != null) {
                	// hidePosition is read from contacts-navigation, not from contacts itself.
                	CacheUtil.getInstance().saveAppData("ic_contact_hidePosition", contactItem.attributeValue("hidePosition"));
                    List<Element> cItems = contactItem.elements("c-item");
                    List<MenuItemNav> contactList = new ArrayList<>();
                    for (Element cItem : cItems) {
                        MenuItemNav mContactItem = new MenuItemNav();
                        mContactItem.title = cItem.attributeValue("title");
                        mContactItem.icon = cItem.attributeValue("icon");
                        mContactItem.id = cItem.attributeValue("id");
                        mContactItem.textNorColor = cItem.attributeValue("textNorColor");
                        mContactItem.textSelColor = cItem.attributeValue("textSelColor");
                        mContactItem.norIcon = cItem.attributeValue("norIcon");
                        mContactItem.preIcon = cItem.attributeValue("selIcon");
                        mContactItem.defaultShow = TextUtils.equals("true", cItem.attributeValue("defaultshow"));
                        contactList.add(mContactItem);
                    }
                    InitConfig.getInstance().contactList = contactList;
                }

                // Fills mChooseContactList. getICMailContactsNav reads a similarly shaped list
                // from icmail without touching InitConfig.
                Element chooseContactItem = contactsEle.element("contacts-choice-navigation");
                if (chooseContactItem != null) {
                    List<Element> ccItems = chooseContactItem.elements("c-item");
                    List<MenuItemNav> cContactList = new ArrayList<>();
                    for (Element ccItem : ccItems) {
                        MenuItemNav mContactItem = new MenuItemNav();
                        mContactItem.title = ccItem.attributeValue("title");
                        mContactItem.icon = ccItem.attributeValue("icon");
                        mContactItem.id = ccItem.attributeValue("id");
                        mContactItem.textNorColor = ccItem.attributeValue("textNorColor");
                        mContactItem.textSelColor = ccItem.attributeValue("textSelColor");
                        mContactItem.norIcon = ccItem.attributeValue("norIcon");
                        mContactItem.preIcon = ccItem.attributeValue("selIcon");
                        mContactItem.defaultShow = TextUtils.equals("true", ccItem.attributeValue("defaultshow"));
                        cContactList.add(mContactItem);
                    }
                    InitConfig.getInstance().mChooseContactList = cContactList;
                }
            }
            
			Element watermarkEle = root.element("ic-watermark");
            if (watermarkEle != null) {
                // True only when the text of the on child is "1".
                InitConfig.getInstance().watermarkOn =  TextUtils.equals(watermarkEle.elementText("on"), "1");
                InitConfig.getInstance().watermarkBgColor = watermarkEle.elementText("watermarkBgColor");
                InitConfig.getInstance().watermarkTextColor = watermarkEle.elementText("watermarkTextColor");
            }

            Element browserEle = root.element("browser");
            if(browserEle != null){
                // The browser element must have a navigation child. Otherwise element returns
                // null, and the resulting exception ends the parse, leaving appstore, workcircle,
                // mine, system-settings, top-navigation, pin and xmas-autologin unread.
                InitConfig.getInstance().browserNavHidden = browserEle.element("navigation").attributeValue("hidden");
                InitConfig.getInstance().browserForbidZoomControls = TextUtils.equals(browserEle.attributeValue("forbid-zoomcontrols"), "true");
            }

            Element appstoreEle = root.element("appstore");
            if(appstoreEle != null){
                // This section writes both cache entries and InitConfig fields. apiUrl,
                // appListMethod and two cache entries come from child element text, the rest from
                // attributes.
                CacheUtil.getInstance().saveAppData("ic_appstore_appOpenByThird", appstoreEle.attributeValue("appOpenByThird"));
                CacheUtil.getInstance().saveAppData("ic-h5-js-css-names", appstoreEle.elementText("h5-js-css"));
                CacheUtil.getInstance().saveAppData("ic-appstore-hidden-app", appstoreEle.elementText("appstore-hidden-app"));
                InitConfig.getInstance().appStoreApiUrl = appstoreEle.elementText("apiUrl");
                InitConfig.getInstance().appListMethod = appstoreEle.elementText("appListMethod");
                CacheUtil.getInstance().saveAppData("ic_appstore_hideTopAdd", appstoreEle.attributeValue("hideTopAdd"));
                Element displayEle = appstoreEle.element("display-board");
                if (displayEle != null) {
                    DisplayBoard displayBoard = new DisplayBoard();
                    displayBoard.position = displayEle.attributeValue("position");
                    displayBoard.speed = displayEle.attributeValue("speed");
                    displayBoard.textSpeed = displayEle.attributeValue("textSpeed");
                    displayBoard.textSplit = displayEle.attributeValue("textSplit");
                    displayBoard.positionWith = displayEle.attributeValue("position-with");
                    displayBoard.positionHight = displayEle.attributeValue("position-hight");
                    displayBoard.positionHight_H = displayEle.attributeValue("position-hight-h");
                    displayBoard.requstUrl = displayEle.attributeValue("requstUrl");
                    displayBoard.textColor = displayEle.attributeValue("textColor");
                    displayBoard.textSize = displayEle.attributeValue("textSize");
                    displayBoard.textPosition = displayEle.attributeValue("textPosition");
                    // The board is published before its banner list is filled. mBannerList is
                    // assigned only when at least one item exists.
                    InitConfig.getInstance().displayBoard = displayBoard;
                    List<Element> urlItems = displayEle.elements("item");
                    if (urlItems != null && urlItems.size() > 0) {
                        InitConfig.getInstance().displayBoard.mBannerList = new ArrayList<>();
                        for (Element item : urlItems){
                            BannerBean bannerBean = new BannerBean();
                            bannerBean.imgUrl = item.attributeValue("imgUrl");
                            bannerBean.imgHUrl = item.attributeValue("imgHUrl");
                            bannerBean.summary = item.attributeValue("summary");
                            bannerBean.targetUrl = item.attributeValue("targetUrl");
                            bannerBean.textColor = item.attributeValue("textColor");
                            InitConfig.getInstance().displayBoard.mBannerList.add(bannerBean);
                        }
                    }
                }

                Element appBrowserEle = appstoreEle.element("browser");
                if(appBrowserEle != null){
                    // As with the root browser element, a browser inside appstore must have a
                    // navigation child, or the parse stops here.
                    InitConfig.getInstance().appStoreBrowserNavHidden = appBrowserEle.element("navigation").attributeValue("hidden");
                    InitConfig.getInstance().appStoreBrowserForbidZoomControls = TextUtils.equals( appBrowserEle.attributeValue("forbid-zoomcontrols"), "true");
                    // unClearSession becomes true only for "1", while forbid-zoomcontrols needs
                    // "true".
                    InitConfig.getInstance().browserUnClearSession = TextUtils.equals( appBrowserEle.attributeValue("unClearSession"), "1");
                    CacheUtil.getInstance().saveAppData("unCheckAttachment", appBrowserEle.attributeValue("unCheckAttachment"));
                }

                Element appTunnel = appstoreEle.element("apptunnel");
                if(appTunnel != null){
                    InitConfig.getInstance().appTunnelHost = appTunnel.elementText("tunnel-host");
                    // Host and port stay strings; nothing here checks them.
                    InitConfig.getInstance().appTunnelPort = appTunnel.elementText("tunnel-port"); 
                }
                
                Element circleEle = appstoreEle.element("circle-page-indicator");
                if(circleEle != null){
                	// indicatorStyle is saved under appstore-line-lineStyle and line under
                	// appstore-line-num.
                	CacheUtil.getInstance().saveAppData("appstore-line-lineStyle", circleEle.attributeValue("indicatorStyle"));
                    CacheUtil.getInstance().saveAppData("appstore-line-num", circleEle.attributeValue("line"));
                    CacheUtil.getInstance().saveAppData("circle-indicator-sel-color", circleEle.attributeValue("selColor"));
                    CacheUtil.getInstance().saveAppData("circle-indicator-nor-color", circleEle.attributeValue("norColor"));
                }

                Element urlsEle = appstoreEle.element("url-items");
                if(urlsEle != null){
                    List<Element> urlItems = urlsEle.elements("item");
                    if (urlItems != null) {
                        for (Element item : urlItems) {
                            // Keys come from the document itself: each url-item saves its url
                            // under the name given in its own key attribute.
                            CacheUtil.getInstance().saveAppData(item.attributeValue("key"), item.attributeValue("url"));
                        }
                    }
                }
                
                Element appStoreBrowserEle = appstoreEle.element("appstore-browser-items");
                if (appStoreBrowserEle != null) {
                    List<Element> browserItems = appStoreBrowserEle.elements("browser-item");
                    List<AppStoreBrowserItem> browserItemList = new ArrayList<>();
                    for (Element item : browserItems) {
                    	AppStoreBrowserItem bean = new AppStoreBrowserItem();
                        bean.appCode = item.attributeValue("appCode");
                        bean.appName = item.attributeValue("appName");
                        bean.url = item.attributeValue("url");
                        bean.type = item.attributeValue("type");
                        bean.untunnel = TextUtils.equals("true", item.attributeValue("untunnel"));
                        // A non-numeric or missing height is logged, browserHeight keeps its
                        // initial value, and the loop continues with the next item.
                        try {
                            bean.browserHeight = Integer.parseInt(item.attributeValue("height"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Kept only with a non-empty appCode and a positive height. Example:
                        // appCode="crm" with height="400" is kept, while height="0" is dropped.
                        if (!TextUtils.isEmpty(bean.appCode) && bean.browserHeight > 0) {
                            browserItemList.add(bean);
                        }
                    }
                    // Replaces the list whenever the container exists, even if every item was
                    // dropped.
                    InitConfig.getInstance().appStoreBrowsersItems = browserItemList;
                }
            }
            
            Element wcMenu = root.element("workcircle");
            if(wcMenu != null){
            	CacheUtil.getInstance().saveAppData("ic_hideWCListMenu", wcMenu.attributeValue("hideWCListMenu"));
            	CacheUtil.getInstance().saveAppData("ic_keyboardFaceShow", wcMenu.attributeValue("keyboardFaceShow"));
            	
            	Element displayEle = wcMenu.element("display-board");
            	if (displayEle != null) {
            		// The workcircle board reads fewer attributes than the appstore board and has
            		// no banner items.
            		DisplayBoard displayBoard = new DisplayBoard();
            		displayBoard.position = displayEle.attributeValue("position");
            		displayBoard.speed = displayEle.attributeValue("speed");
            		displayBoard.positionWith = displayEle.attributeValue("position-with");
            		displayBoard.positionHight = displayEle.attributeValue("position-hight");
            		displayBoard.requstUrl = displayEle.attributeValue("requstUrl");
            		displayBoard.textColor = displayEle.attributeValue("textColor");
            		displayBoard.textPosition = displayEle.attributeValue("textPosition");
                    InitConfig.getInstance().wcDisplayBoard = displayBoard;
                }
            }

            Element mineEle = root.element("mine");
            if(mineEle != null){

                CacheUtil.getInstance().saveAppData("ic-aboutlabelname", mineEle.attributeValue("aboutlabelname"));
                
                // Each menu-group becomes a MineMenuGroup in document order. A group without menu
                // children gets an empty list.
                List<Element> mineGroups = mineEle.elements("menu-group");
                if(mineGroups != null){
                    List<MineMenuGroup> mineMenuGroups = new ArrayList<>();
                    for(Element menuGroupEle : mineGroups){
                        MineMenuGroup menuGroup = new MineMenuGroup();
                        menuGroup.name = menuGroupEle.attributeValue("name");
                        List<Element> menuEles = menuGroupEle.elements("menu");
                        if(menuEles != null){
                            List<MenuItem> menuItems = new ArrayList<>();

                            for(Element menuEle : menuEles){

                                MenuItem menuItem = new MenuItem();
                                menuItem.title = menuEle.attributeValue("title");
                                menuItem.icon = menuEle.attributeValue("icon");
                                menuItem.id = menuEle.attributeValue("id");
                                menuItem.optionalType = menuEle.attributeValue("optional-type");
                                menuItem.optionalPara = menuEle.attributeValue("optional-para");
                                menuItems.add(menuItem);
                            }
                            menuGroup.menuItems = menuItems;
                        }
                        mineMenuGroups.add(menuGroup);
                    }
                    InitConfig.getInstance().mineList = mineMenuGroups;
                }

                // footer-button elements are direct children of mine, separate from the menu
                // groups. footerButtonList is replaced even when there are none.
                List<Element> footerGroups = mineEle.elements("footer-button");
                if (footerGroups != null) {
                    List<FooterButton> footerButtonList = new ArrayList<>();
                    for (Element element : footerGroups) {
                        FooterButton footerButton = new FooterButton();
                        footerButton.id = element.attributeValue("id");
                        footerButton.title = element.attributeValue("title");
                        footerButtonList.add(footerButton);
                    }
                    InitConfig.getInstance().footerButtonList = footerButtonList;
                }
            }

            Element systemSetupEle = root.element("system-settings");
            if(systemSetupEle != null){
                // Uses the same menu-group and menu shape as mine and fills systemSettingList.
                List<Element> mineGroups = systemSetupEle.elements("menu-group");
                if(mineGroups != null){
                    List<MineMenuGroup> mineMenuGroups = new ArrayList<>();
                    for(Element menuGropEle : mineGroups){

                        MineMenuGroup menuGrop = new MineMenuGroup();
                        menuGrop.name = menuGropEle.attributeValue("name");
                        List<Element> menuEles = menuGropEle.elements("menu");
                        if(menuEles != null){
                            List<MenuItem> menuItems = new ArrayList<>();

                            for(Element menuEle : menuEles){

                                MenuItem menuItem = new MenuItem();
                                menuItem.title = menuEle.attributeValue("title");
                                menuItem.icon = menuEle.attributeValue("icon");
                                menuItem.id = menuEle.attributeValue("id");
                                menuItem.optionalType = menuEle.attributeValue("optional-type");
                                menuItem.optionalPara = menuEle.attributeValue("optional-para");
                                menuItems.add(menuItem);
                            }
                            menuGrop.menuItems = menuItems;
                        }

                        mineMenuGroups.add(menuGrop);
                    }
                    InitConfig.getInstance().systemSettingList = mineMenuGroups;
                }
            }
            Element topNavEle = root.element("top-navigation");
            if(topNavEle!= null){
            	// Each of the three entries is saved even when its child is missing, which stores
            	// null.
            	CacheUtil.getInstance().saveAppData("top-text-color", topNavEle.elementText("text-color"));
            	CacheUtil.getInstance().saveAppData("top-backgroud-color", topNavEle.elementText("backgroud-color"));
            	CacheUtil.getInstance().saveAppData("top-backgroud-img-name", topNavEle.elementText("backgroud-image"));
            }

            Element pinEle = root.element("pin");
            if(pinEle != null){
                // pin-text-color is saved only when the child exists, unlike the top-navigation
                // entries.
                if(pinEle.element("text-color")!= null) {
                	CacheUtil.getInstance().saveAppData("pin-text-color", pinEle.elementText("text-color"));
                }
                List<Element> pinEles = pinEle.elements("item");

                // pinList is replaced whenever a pin element exists, with an empty list when there
                // are no items. Unlike parsePinConfigBeanXml, apiUrl is not copied here.
                if(pinEle != null) {
                    List<PinItem> pinItems = new ArrayList<>();
                    for (Element itemEle : pinEles) {

                        PinItem pinItem = new PinItem();
                        pinItem.id = itemEle.attributeValue("id");
                        pinItem.name = itemEle.attributeValue("name");
                        pinItem.defaultValue = itemEle.attributeValue("default");
                        pinItems.add(pinItem);
                    }
                    InitConfig.getInstance().pinList = pinItems;
                }
            }
            Element xmasLoginEle = root.element("xmas-autologin");
            if(xmasLoginEle != null){
            	// The flag stores the element's own text. When xmas-autologin is absent, the flag
            	// is written as "0", so a value left from an earlier file is overwritten.
            	CacheUtil.getInstance().saveAppData("xmas_autologin", root.elementText("xmas-autologin"));
            	CacheUtil.getInstance().saveAppData("xmas_autologin_apiMethod", xmasLoginEle.attributeValue("apiMethod"));
            	CacheUtil.getInstance().saveAppData("xmas_autologin_apiPara", xmasLoginEle.attributeValue("apiPara"));
            }
            else {
            	CacheUtil.getInstance().saveAppData("xmas_autologin", "0");
            }

            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds MenuItemNav entries from the nested icmail/item/item elements and caches the outer
     * item's bg attribute. The list is empty when any level is missing or reading fails.
     */
    public List<MenuItemNav> getEmailMenus(Context context){
        List<MenuItemNav> list = new ArrayList<>();
        SAXReader reader = new SAXReader();

        try {
            boolean encript = AppManagerUtil.isICInitFileEncript(context);
            File f = new File(context.getFilesDir(), "init-android.xml");

            InputStream is = null;
            if (f.exists()) {
                is = new FileInputStream(f);
            }
            else {
                is = context.getResources().getAssets().open("init-android.xml");
            }

            if (encript) {
                is = JQEncrypt.deccriptInputStream(is);
            }

            Document document = reader.read(is);
            Element root = document.getRootElement();

            Element ele = root.element("icmail");
            if (ele != null) {
                // Only the first item child of icmail serves as the container; its own item
                // children become the entries.
                Element eleEmail = ele.element("item");
                if (eleEmail != null) {
                    //转换成主模块的bean格式
                    CacheUtil.getInstance().saveAppDataUnClear("ic_email_main_module_bg_color", eleEmail.attributeValue("bg"));
                    List<Element> ccItems = eleEmail.elements("item");
                    for (Element ccItem : ccItems) {
                        MenuItemNav menuItemNav = new MenuItemNav();
                        menuItemNav.title = ccItem.attributeValue("title");
                        menuItemNav.icon = ccItem.attributeValue("icon");
                        menuItemNav.id = ccItem.attributeValue("id");
                        menuItemNav.textNorColor = ccItem.attributeValue("textNorColor");
                        menuItemNav.textSelColor = ccItem.attributeValue("textSelColor");
                        menuItemNav.norIcon = ccItem.attributeValue("norIcon");
                        menuItemNav.preIcon = ccItem.attributeValue("selIcon");
                        list.add(menuItemNav);
                    }
                }
            }

            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the chat/chatroom-choice-navigation/c-item entries with the same field mapping as
     * getICMailContactsNav. The list is empty on any failure or missing level.
     */
    public List<MenuItemNav> getChatRoomMenus(Context context){
        List<MenuItemNav> list = new ArrayList<>();
        SAXReader reader = new SAXReader();

        try {
            boolean encript = AppManagerUtil.isICInitFileEncript(context);
            File f = new File(context.getFilesDir(), "init-android.xml");

            InputStream is = null;
            if (f.exists()) {
                is = new FileInputStream(f);
            }
            else {
                is = context.getResources().getAssets().open("init-android.xml");
            }

            if (encript) {
                is = JQEncrypt.deccriptInputStream(is);
            }

            Document document = reader.read(is);
            Element root = document.getRootElement();

            Element ele = root.element("chat");
            if (ele != null) {
                Element navEle = ele.element("chatroom-choice-navigation");
                if (navEle != null) {
                    List<Element> ccItems = navEle.elements("c-item");
                    for (Element ccItem : ccItems) {
                        MenuItemNav menuItemNav = new MenuItemNav();
                        menuItemNav.title = ccItem.attributeValue("title");
                        menuItemNav.icon = ccItem.attributeValue("icon");
                        menuItemNav.id = ccItem.attributeValue("id");
                        menuItemNav.textNorColor = ccItem.attributeValue("textNorColor");
                        menuItemNav.textSelColor = ccItem.attributeValue("textSelColor");
                        menuItemNav.norIcon = ccItem.attributeValue("norIcon");
                        menuItemNav.preIcon = ccItem.attributeValue("selIcon");
                        list.add(menuItemNav);
                    }
                }
            }

            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
