/*
 * A generic holder that pairs one set of paging information with message content of any type,
 * through plain getters and setters without checks.
 */
package com.norratra.fire.entity;

public class MsgInfo<Content> {
    //分页信息
    private PageInfo pageResult;
    //消息内容
    private Content content;

    public PageInfo getPageResult() {
        return pageResult;
    }

    public void setPageResult(PageInfo pageResult) {
        this.pageResult = pageResult;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }
}
