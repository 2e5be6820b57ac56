package com.dratavo.common_uses.tools;

import com.google.gson.annotations.Expose;

/**
 * A tool as it goes over the wire: the server field (template) and what was filled (content).
 */
public abstract class Properties<T extends Template, C extends Content> {
    @Expose
    public Id element;
    @Expose
    public int pageId;
    @Expose
    public String type;
    @Expose
    public String subType;
    @Expose
    public String group;
    @Expose
    public T template;
    @Expose
    public C content;

    public T getTemplate() {
        return template;
    }

    public C getContent() {
        return content;
    }

    public void setContent(C content) {
        this.content = content;
    }

    public abstract void createNewContent();
}
