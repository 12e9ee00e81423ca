package app.upgrade;

import com.zenrefen.xbcleaner.server.Upgrade;

import n.d;
import app.meta.f;

/**
 * 升级信息获取接口
 */
public interface UpgradeService {

    /**
     * The only call on this interface takes no arguments and is tied to upgrade.json.
     */
    @f("upgrade.json")
    d<Upgrade> getUpgradeInfo();

}
