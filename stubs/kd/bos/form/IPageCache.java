// Stand-in for the form platform's page cache: texts kept with one open form.
package kd.bos.form;

import java.util.HashMap;

public class IPageCache extends HashMap<String, String> {
}
