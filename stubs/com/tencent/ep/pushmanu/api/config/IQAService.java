// Stand-in for the vendor-push SDK's QA hook (com.tencent.ep.pushmanu.api.config.IQAService); the SDK only stores it.
package com.tencent.ep.pushmanu.api.config;

public interface IQAService {
}
