// Stand-in for the host platform's user service registered on each view.
package kd.bos.servicehelper.user;

import kd.bos.service.IUserService;

public class UserService implements IUserService {
}
