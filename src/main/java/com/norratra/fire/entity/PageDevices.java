/*
 * Pairs one page of bound devices with the paging info needed to decide whether another page
 * should be loaded.
 */
package com.norratra.fire.entity;

import java.util.List;

/**
 * One page of bound devices with its page info.
 */
public class PageDevices {
    //分页信息
    private PageInfo pageResult;
    //设备列表
    private List<Device> content;

    public PageInfo getPageResult() {
        return pageResult;
    }

    public List<Device> getContent() {
        return content;
    }
}
