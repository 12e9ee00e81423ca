/*
 * Retrofit interface whose single call fetches upgrade.json relative to the base URL and parses it
 * as an Upgrade.
 */
package app.upgrade;

import com.zenrefen.xbcleaner.server.Upgrade;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * 升级信息获取接口
 */
public interface UpgradeService {

    @GET("upgrade.json")
    Call<Upgrade> getUpgradeInfo();

}
