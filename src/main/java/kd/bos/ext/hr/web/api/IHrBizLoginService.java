package kd.bos.ext.hr.web.api;

/**
 * 提供人力云登录校验接口
 *
 */
public interface IHrBizLoginService {


    /**
     * 校验登录用户id及手机号码是否一致
     *
     * @param userId 用户id
     * @param phone 手机号码
     * @return true:校验通过；false:校验失败
     */
    default boolean checkUserIdAndPhone(String userId, String phone) {
        return false;
    }

    /**
     * 校验登录用户id及邮箱是否一致
     *
     * @param userId 用户id
     * @param email 邮箱
     * @return true:校验通过；false:校验失败
     */
    default boolean checkUserIdAndEmail(String userId, String email) {
        return false;
    }


    /**
     * 校验登录用户id及登录名和密码是否一致
     * @param userId 用户id
     * @param userName 登录名
     * @param password 密码
     * @return true:校验通过；false:校验失败
     */
    default boolean checkUserIdAndUserNamePassword(String userId, String userName, String password) {
        return false;
    }

    /**
     * 获取真实的业务用户id，默认返回传入的业务用户id
     *
     * @param bizUserId 业务用户id
     * @param loginType 登录类型
     * @param value 登录类型对应的值
     * @return 业务用户id
     */
    default String getRealBizUserId(String bizUserId, String loginType, String value) {
        return bizUserId;
    }

}
