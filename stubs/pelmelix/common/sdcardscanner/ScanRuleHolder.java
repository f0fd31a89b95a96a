// Stand-in for the SD-card scanner SDK's rule list (pelmelix sdcardscanner).
package pelmelix.common.sdcardscanner;

import java.util.ArrayList;
import java.util.List;

public class ScanRuleHolder {
    public List<ScanRule> rules = new ArrayList<>();
}
