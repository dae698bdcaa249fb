// The demo account's own Java REST controller, listed in bos_devp_kwcconfig: the field keys of demo_form, for users with its view right.
package kd.bos.standin.demo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.kwc.v1.annotation.GetMapping;
import kd.bos.kwc.v1.annotation.RequestMapping;
import kd.bos.kwc.v1.annotation.RequiresPermission;
import kd.bos.kwc.v1.annotation.RestController;
import kd.bos.standin.DemoData;

@RestController
@RequestMapping("/kd/demo/private")
public class DemoPrivateController {
	@GetMapping("/demoform/fields")
	@RequiresPermission(entityNumber = "demo_form", permissionItemId = "47150e89000000ac")
	@SuppressWarnings("unchecked")
	public List<String> fields() {
		List<String> keys = new ArrayList<>();
		for (Map<String, Object> field : (List<Map<String, Object>>) DemoData.meta("demo_form").get("fields")) {
			keys.add((String) field.get("key"));
		}
		return keys;
	}
}
