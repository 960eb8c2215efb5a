/*
 * A project page stored through LitePal, with title, summary, image and page link, sortable by
 * project_id.
 */
package com.norribex.bean;

import org.litepal.crud.DataSupport;

/**
 * 项目: one project page; rows are ordered by the server's project number.
 */
public class ProjectBean extends DataSupport implements Comparable<ProjectBean> {

    private long id;
    private int project_id;
    private String title;
    private String summary;
    private String image;
    private String html_url;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImage() {
        return image;
    }

    public String getHtml_url() {
        return html_url;
    }

    @Override
    public int compareTo(ProjectBean o) {
        // Integer.compare avoids the overflow a subtraction could give; projects 3 and 7 compare
        // negative, so 3 sorts first.
        return Integer.compare(project_id, o.project_id);
    }
}
