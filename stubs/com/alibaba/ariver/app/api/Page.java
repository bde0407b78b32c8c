// Stand-in for Ariver's page node: the page a call came from, with its render.
package com.alibaba.ariver.app.api;

import com.alibaba.ariver.engine.api.Render;

public interface Page {
    Render getRender();
}
