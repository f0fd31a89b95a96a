// Stand-in for com.tencent.qbar.QBarResult (QBar QR-code scanner SDK): one decoded code.
package com.tencent.qbar;

public class QBarResult {
    public String typeName;
    public String data;
    public String charset;

    public QBarResult() {}

    public QBarResult(String typeName, String data, String charset) {
        this.typeName = typeName;
        this.data = data;
        this.charset = charset;
    }
}
