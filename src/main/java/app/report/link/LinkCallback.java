/*
 * Single-method callback that receives a LinkData result.
 */
package app.report.link;

public interface LinkCallback
{
    void onResult(LinkData info);
}
