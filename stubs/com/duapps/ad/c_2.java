package com.duapps.ad;

/**
 * Stand-in for the DU ad SDK (not served here): a native ad's listener. a(e, a_2) reports a failed
 * load, a(e) a load, b(e) a click.
 */
public interface c_2 {
    void a(e ad, a_2 error);

    void a(e ad);

    void b(e ad);
}
