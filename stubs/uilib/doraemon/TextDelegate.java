// Stand-in for the Doraemon animation SDK's text callback (uilib.doraemon.TextDelegate).
package uilib.doraemon;

public interface TextDelegate {
    String getText(String text);
}
