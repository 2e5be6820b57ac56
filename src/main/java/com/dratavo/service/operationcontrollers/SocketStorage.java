package com.dratavo.service.operationcontrollers;

import com.dratavo.editor.widget.widget.newtool.Tool;
import com.dratavo.editor.widget.widget.sublayer.Sublayer;
import com.dratavo.protocol.Operation;
import com.dratavo.protocol.Properties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The project as the socket holds it: its pages and the tools built from its operations, by
 * page id.
 */
public class SocketStorage {
    /**
     * Builds a tool from an operation of group "tools"; null for one it does not know.
     */
    public interface ToolBuilder {
        Tool build(Operation operation);
    }

    public static ToolBuilder toolBuilder;

    private List<Properties.Page> pages;
    private final List<Tool> tools = new ArrayList<>();
    private final Map<Integer, List<Tool>> toolsMap = new HashMap<>();
    private final Map<Integer, List<Sublayer>> subLayers = new HashMap<>();
    private final Map<String, String> formulasMap = new HashMap<>();

    public void setPages(List<Properties.Page> pages) {
        this.pages = pages;
    }

    /**
     * Builds the tools of the given operations, in order, and files each under its page.
     */
    public void setOperations(List<Operation> operations) {
        tools.clear();
        toolsMap.clear();
        if (operations == null || toolBuilder == null) {
            return;
        }
        for (Operation operation : operations) {
            Tool tool = toolBuilder.build(operation);
            if (tool != null) {
                tools.add(tool);
                List<Tool> pageTools = toolsMap.get(tool.getPageId());
                if (pageTools == null) {
                    pageTools = new ArrayList<>();
                    toolsMap.put(tool.getPageId(), pageTools);
                }
                pageTools.add(tool);
            }
        }
    }

    public List<Properties.Page> getPages() {
        return pages;
    }

    public List<Tool> getTools() {
        return tools;
    }

    public Map<Integer, List<Tool>> getToolsMap() {
        return toolsMap;
    }

    public Map<Integer, List<Sublayer>> getSubLayers() {
        return subLayers;
    }

    public Map<String, String> getFormulasMap() {
        return formulasMap;
    }
}
