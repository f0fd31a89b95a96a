// Stand-in for the OPPO (HeyTap) push SDK's callback, shipped shrunk name (vendor push, not available here).
package com.heytap.mcssdk.c;

import com.heytap.mcssdk.d.f_2;

import java.util.List;

public interface b_2 {
    void a(int code, List<f_2> list);

    void b(int code, List<f_2> list);

    void c(int code, List<f_2> list);

    void d(int code, List<f_2> list);

    void e(int code, List<f_2> list);

    void f(int code, List<f_2> list);

    void g(int code, List<f_2> list);

    void h(int code, List<f_2> list);

    void i(int code, List<f_2> list);

    /** push status */
    void a(int code, int status);

    /** notification status */
    void b(int code, int status);

    /** register result */
    void a(int code, String registerId);

    /** set push time result */
    void b(int code, String result);

    /** unregister result */
    void a(int code);
}
