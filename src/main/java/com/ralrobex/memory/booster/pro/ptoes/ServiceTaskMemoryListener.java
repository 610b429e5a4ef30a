/*
 * Turns each per-process memory reading from MemoryUtils into a selected APK JunkNode for a
 * ServiceTask's service. It passes the node and its percentage to the service listener only when a
 * listener is set, the task is reportable and shouldReport() returns true.
 */
package com.ralrobex.memory.booster.pro.ptoes;

import com.ralrobex.memory.booster.pro.bean.JunkNode;
import com.ralrobex.memory.booster.pro.device.MemoryUtils;

final class ServiceTaskMemoryListener implements MemoryUtils.ProcessMemoryListener {
    final AgCS.ServiceTask task;

    ServiceTaskMemoryListener(AgCS.ServiceTask serviceTask) {
        this.task = serviceTask;
    }

    @Override
    public final void onProcessMemory(String packageName, long memoryInBytes, int percent) {
        JunkNode node = new JunkNode(this.task.service, packageName, JunkNode.NodeType.APK, memoryInBytes, JunkNode.SelectState.SELECTED, false);
        if (this.task.service.listener != null && this.task.reportable && this.task.service.shouldReport()) {
            this.task.service.listener.onNodeFound(node, percent);
        }
    }
}
