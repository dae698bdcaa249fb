package kd.bos.mvc.kwc.v1.testctl;

import kd.bos.kwc.v1.annotation.GetMapping;
import kd.bos.kwc.v1.annotation.RequestMapping;
import kd.bos.kwc.v1.annotation.RequiresPermission;
import kd.bos.kwc.v1.annotation.RestController;

/** Its URL lies outside the package's configured prefix /kd/test, so it must not be registered. */
@RestController
@RequestMapping("/kd/other")
public class OutsideController {

	@GetMapping("/ping")
	@RequiresPermission(permitAll = true)
	public String ping() {
		return "pong";
	}
}
