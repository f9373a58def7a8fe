/*
 * Holds one stored message row. PushBeanDao binds each field to a PUSH_BEAN column and reads rows
 * back through the seven-argument constructor.
 */
package com.fenlemex.funmoney.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A message kept on the device (greenDAO entity, table PUSH_BEAN): its owner's user id is memberId.
 */
@Entity
public class PushBean {

    /**
     * id is null until the row is inserted; PushBeanDao.updateKeyAfterInsert then writes the new
     * row id back through setId.
     */
    @Id(autoincrement = true)
    private Long id;
    private String title;
    private String content;
    private String memberId;
    private String deviceToken;
    private String createTime;
    /**
     * Stored as integer 1 or 0 in the NOT NULL READ column.
     */
    private boolean read;

    /**
     * The argument order must match PushBeanDao.readEntity's column offsets 0 to 6. Swapping two
     * String parameters would put values into the wrong fields without any error.
     */
    public PushBean(Long id, String title, String content, String memberId, String deviceToken,
            String createTime, boolean read) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.memberId = memberId;
        this.deviceToken = deviceToken;
        this.createTime = createTime;
        this.read = read;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getCreateTime() {
        return createTime;
    }

    public boolean isRead() {
        return read;
    }
}
