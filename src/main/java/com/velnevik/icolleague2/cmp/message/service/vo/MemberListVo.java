/*
 * Holds one group member's id, name, avatar, department, permission level and remark. It also maps
 * a numeric role code to a MemberLevel. compareTo orders members by the numeric value of their
 * level, smallest first, so sorting a list of these groups members by level. All fields are plain
 * mutable state set through the constructor or setters.
 */
package com.velnevik.icolleague2.cmp.message.service.vo;

import com.velnevik.icolleague2.utils.cmp.message.MemberLevel;

/**
 * 群成员
 */

public class MemberListVo implements Comparable<MemberListVo>{
    /**
     * 成员id
     */
    private String memberId;
    /**
     * 成员姓名
     */
    private String memberName;
    /**
     * 成员头像地址
     */
    private String memberImg;
    /**
     * 成员部门
     */
    private String memberDept;

    /**
     * 成员权限等级
     */
    private MemberLevel level;

    /**
     * The remark fields are set only through their setters; the five-argument constructor leaves
     * them at 0 and null.
     */
    private long remarkTime;
    private String remark;
    public long getRemarkTime() {
        return remarkTime;
    }

    public void setRemarkTime(long remarkTime) {
        this.remarkTime = remarkTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public MemberListVo(String memberId, String memberName, String memberImg, String memberDept, MemberLevel level) {
        this.memberId = memberId;
        this.memberName = memberName;
        this.memberImg = memberImg;
        this.memberDept = memberDept;
        this.level = level;
    }

    /**
     * Every field stays null until set; level must be set before sorting, since compareTo reads
     * it.
     */
    public MemberListVo() {
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMemberImg() {
        return memberImg;
    }

    public MemberLevel getLevel() {
        return level;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setMemberImg(String memberImg) {
        this.memberImg = memberImg;
    }

    public void setLevel(MemberLevel level) {
        this.level = level;
    }

    public String getMemberDept() {
        return memberDept;
    }

    public void setMemberDept(String memberDept) {
        this.memberDept = memberDept;
    }


    /**
     * 根据成员角色值取得对应的等级：1为群主，2为管理员，其余为普通成员
     *
     * @param value
     * @return
     */
    public MemberLevel getEntityLevel(int value) {
        MemberLevel entity = null;
        // Uses no instance state. Case 3 and default both give LEAGUER, so any code other than 1
        // or 2, including 0 or a negative code, maps to LEAGUER, and the result is never null.
        switch (value) {
            case 1:
                entity = MemberLevel.OWNER;
                break;
            case 2:
                entity = MemberLevel.ADMIN;
                break;
            case 3:
                entity = MemberLevel.LEAGUER;
                break;
            default:
                entity = MemberLevel.LEAGUER;
                break;
        }
        return entity;
    }

    //按MemberLevel进行正序
    @Override
    public int compareTo(MemberListVo another) {
        // Two members at the same level compare as 0.
        Integer value1 = this.getLevel().getValue();
        Integer value2 = another.getLevel().getValue();
        //升序
        return value1.compareTo(value2);
    }
}
