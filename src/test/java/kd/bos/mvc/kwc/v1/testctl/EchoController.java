/*
 * Controller found by the scan for the dispatch tests: echo joins the path word and the bound n
 * with a colon and is open to all, while unbound has no permission annotation.
 */
package kd.bos.mvc.kwc.v1.testctl;

import kd.bos.kwc.v1.annotation.GetMapping;
import kd.bos.kwc.v1.annotation.PathVariable;
import kd.bos.kwc.v1.annotation.RequestMapping;
import kd.bos.kwc.v1.annotation.RequestParam;
import kd.bos.kwc.v1.annotation.RequiresPermission;
import kd.bos.kwc.v1.annotation.RestController;

@RestController
@RequestMapping("/kd/test/echo")
public class EchoController {

	@GetMapping("/{word}")
	@RequiresPermission(permitAll = true)
	public String echo(@PathVariable("word") String word, @RequestParam("n") int n) {
		return word + ":" + n;
	}

	@GetMapping("/open/unbound")
	public String unbound() {
		return "never";
	}
}
