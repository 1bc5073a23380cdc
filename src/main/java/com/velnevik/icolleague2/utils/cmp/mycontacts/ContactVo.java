/*
 * Holds a contact's ids, name, code, phone, e-mail and department as public fields, so code may
 * read or set them directly. Accessors cover only some of them: contactCode and fdId have getters
 * and no setters, while email, department and departmentId are reached only through the fields.
 */
package com.velnevik.icolleague2.utils.cmp.mycontacts;

import java.io.Serializable;

/**
 * 联系人 (passed between screens in Intents, hence Serializable).
 */
public class ContactVo implements Serializable {

    /**
     * Fixed so that a ContactVo serialized on one screen deserializes on the receiving screen,
     * even after compatible edits to the class.
     */
    private static final long serialVersionUID = 1L;

    public String contactId;
    public String contactName;
    public String contactCode;
    public String cellphone;
    public String email;
    public String fdId;
    public String department;
    public String departmentId;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getContactCode() {
        return contactCode;
    }

    public String getFdId() {
        return fdId;
    }
}
