package kd.scmc.pm.business.service.quotamodel.quotacalculateservice;

import java.util.List;

import kd.bos.exception.KDBizException;
import kd.scmc.pm.business.service.quotamodel.pojo.QuotaCalculateDTO;
import kd.scmc.pm.business.service.quotamodel.pojo.QuotaCalculateResultDTO;
import kd.scmc.pm.business.service.quotamodel.pojo.msparameter.QuotamsOutParamterDTO;

/**
 * 配额计算策略
 */
public abstract class QuotaCalculateService {

    /**
     * 按配额方案计算采购申请分录的配额结果
     */
    public abstract List<QuotaCalculateResultDTO> quotaCalculateServiceImpl(QuotaCalculateDTO quotaCalculateRawdata) throws KDBizException;

    /**
     * 按配额方案计算微服务快照的配额结果（基本单位）
     */
    public abstract List<QuotamsOutParamterDTO> quotaCalculateMServiceImpl(QuotaCalculateDTO quotaMSCalculate) throws KDBizException;
}
