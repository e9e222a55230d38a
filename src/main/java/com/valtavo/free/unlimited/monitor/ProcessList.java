/*
 * Holds one name and process pair as a row for AdapterMonitor; both values are fixed at
 * construction.
 */
package com.valtavo.free.unlimited.monitor;

/**
 * One row of AdapterMonitor: a name and its process.
 */
public class ProcessList {
    private String name, process;

    public ProcessList(String name, String process) {
        this.name = name;
        this.process = process;
    }

    public String getName() {
        return name;
    }

    public String getProcess() {
        return process;
    }
}
